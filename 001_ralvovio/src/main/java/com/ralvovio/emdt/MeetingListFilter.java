/*
 * Contract for a paged list of meeting DTOs: callers set the requesting user, a role flag and
 * filter criteria plus page number and size, then call getMeetings for the result.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.entities.User;

import java.util.List;

public interface MeetingListFilter  {
	
    public List<MeetingDto> getMeetings() ;
    
    public void setUserAdminOrCNSRole(boolean userAdminOrCNSRole) ;
    public void setAttendeeName(String attendeeName) ;
    public void setUser(User user) ;
    public User getUser() ; 
    
    
    public void setHospitalFilterId(int hospitalFilterId);	
	public void setSpecialityFilterId(String specialtyFilterId);	
	
	public void setPageNumber(int pageNumber) ;
	public int getPageNumber();
	public void setPageSize(int pageSize) ;
	public int getPageSize() ;
	

}
