/*
 * Declares how referrals get their latest meeting date from a display list, and how a URI is
 * tested for national meeting origin.
 */
package com.ralvovio.emdt.nationalMeeting.services;

import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;

import java.util.List;

public interface NMDMService {
	/**
	 * To display latest meeting date for list of referrals
	 * 
	 * */
	
	public void setMeetingDate(List<RefarralPatientsResultsDto> referrals,List<String> displayList) ;
	
	public boolean isFromNmdm(String uri);
}
