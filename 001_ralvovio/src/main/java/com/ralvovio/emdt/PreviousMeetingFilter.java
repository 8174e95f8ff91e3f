/*
 * Fetches one page of meetings that start before the start of the current London day. It looks up
 * the meeting service, builds the cut-off time and restricts the results to the current user
 * unless that user is admin or CNS. Hospital, speciality and page values come from MeetingFilter.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.SpringApplicationContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.stereotype.Service;

/***
 * 
 * A previous meeting is one that starts before the start of the current day. 
 * 
 * This class will allow the retrieval of 'previous' meetings. 
 * 
 *
 */
@Service("previousMeetingFilter")
public class PreviousMeetingFilter extends MeetingFilter {

	private MeetingService meetingService;
	
	@Override
	public List<MeetingDto> getMeetings() {
		// The service is fetched from the Spring context on each call, so the field only ever
		// holds the latest lookup.
		meetingService = (MeetingService)SpringApplicationContext.getBean("meetingService");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		
		// Set the current date  
		cal.setTime(new Date());
		
		// We want to get all meetings from yesterday and before. 
		CalendarUtils.setStartOfDay(cal);
		
		// If the user has role ADMIN or CNS then get all the meetings - otherwise filter to the current user. 
		List<String> userList = null; 
		if(!isUserAdminOrCNSRole() && getUser() != null) {
			userList = new ArrayList(); 
			userList.add(this.getUser().getUsername());
		}
		
		// The bounds are the reverse of the planned filter: the start bound is null and the end
		// bound is the start of today. For example, at 15:00 a meeting at 09:00 today lies after
		// the end bound.
		List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, null, cal.getTime(), Integer.valueOf(getHospitalFilterId()), getSpecialityFilterId(), this.getPageNumber(), this.getPageSize());

		return meetingDtoList;
	}
	
}
