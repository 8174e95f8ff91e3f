/*
 * Fetches one page of meetings using the current moment, in the London time zone, as the lower
 * date bound and no upper bound. The hospital and speciality filters, the page settings and the
 * user all come from the inherited MeetingFilter state.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.util.SpringApplicationContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.springframework.stereotype.Service;

/***
 * 
 * A future meeting is one that has a start date or time that is greater than the current date and time. 
 * 
 * This class will allow the retrieval of 'future' meetings. 
 * 
 *
 */
@Service("plannedMeetingFilter")
public class PlannedMeetingFilter extends MeetingFilter {

	private MeetingService meetingService;
	
	@Override
	public List<MeetingDto> getMeetings() {
		// The service is looked up from the Spring context on every call rather than injected.
		meetingService = (MeetingService)SpringApplicationContext.getBean("meetingService");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		
		// Set the current date and time
		cal.setTime(new Date());
		
		// If the user has role ADMIN or CNS then get all the meetings - otherwise filter to the current user. 
		List<String> userList = null; 
		// A null list means no user restriction. It also stays null when getUser() returns null,
		// so that case is unrestricted as well.
		if(!isUserAdminOrCNSRole() && getUser() != null) {
			userList = new ArrayList(); 
			userList.add(this.getUser().getUsername());
		}
		List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, cal.getTime(), null, Integer.valueOf(getHospitalFilterId()), getSpecialityFilterId(), this.getPageNumber(), this.getPageSize());

		return meetingDtoList;
	}

}
