/*
 * Fetches meeting details from the meetingService bean, filtered by the hospital, speciality and
 * paging values inherited from MeetingFilter. The results are limited to the current user's own
 * meetings unless that user is admin or has the CNS role.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.util.SpringApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 
 * List all meetings at the MDT
 *
 */
@Service("allMeetingsFilter")
public class AllMeetingsFilter extends MeetingFilter {

	private MeetingService meetingService;

	@Override
	public List<MeetingDto> getMeetings() {
		 meetingService = (MeetingService)SpringApplicationContext.getBean("meetingService");
		 List<String> userList = null;
		 // A null userList puts no restriction on users, which also happens when there is no
		 // current user.
		 if(!isUserAdminOrCNSRole() && getUser()!=null){
			 userList = new ArrayList<String>();
			 userList.add(getUser().getUsername());
		 }
		 List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, null,null, Integer.valueOf(getHospitalFilterId()), getSpecialityFilterId(),getPageNumber(),getPageSize() );
		 return meetingDtoList;
		
        
	}

}
