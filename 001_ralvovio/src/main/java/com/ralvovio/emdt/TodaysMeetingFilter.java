/*
 * Fetches one page of meetings whose start falls within the current London day. It reuses one
 * Calendar: it sets the end of day, captures that time, then resets the Calendar to the saved
 * current date to take the start of day. Results are restricted to the current user unless that
 * user is admin or CNS, with hospital, speciality and page values from MeetingFilter.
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
 * A today meeting is one that has a start date or time that is between the start and the end of the current day 
 * 
 *
 */
@Service("todaysMeetingFilter")
public class TodaysMeetingFilter extends MeetingFilter {

	private MeetingService meetingService;
	
	@Override
	public List<MeetingDto> getMeetings() {
		meetingService = (MeetingService)SpringApplicationContext.getBean("meetingService");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		
		// Set the current date  
		Date currentDate = new Date();  
		cal.setTime(currentDate);

		// Set the end of day first, then reset to the current date for the start of day.
		CalendarUtils.setEndOfDay(cal);
		// The end bound must be captured before the reset below, because the same Calendar
		// instance is then moved to the start of day.
		Date endDate = cal.getTime();
		
		// Set the current date  
		cal.setTime(currentDate);
		CalendarUtils.setStartOfDay(cal);
	
		Date startDate = cal.getTime();
		
		// If the user has role ADMIN or CNS then get all the meetings - otherwise filter to the current user. 
		List<String> userList = null; 
		if(!isUserAdminOrCNSRole() && getUser() != null) {
			userList = new ArrayList(); 
			userList.add(this.getUser().getUsername());
		}
		// Both bounds lie within today, e.g. at 15:00 the window still runs from the start to the
		// end of the whole day, not from 15:00 onwards.
		List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, startDate, endDate, Integer.valueOf(getHospitalFilterId()), getSpecialityFilterId(), this.getPageNumber(), this.getPageSize());

		return meetingDtoList;
	}
	
}
