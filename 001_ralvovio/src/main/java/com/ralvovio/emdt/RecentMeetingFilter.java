/*
 * Fetches one page of meetings in a window from the start of the day one month ago to the end of
 * the day 21 days ahead, in London time. A single Calendar is reused for both bounds, so the saved
 * current date is reapplied between the two calculations. Results are restricted to the current
 * user unless that user is admin or CNS.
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
 * This class returns meetings from the start of the day one month ago up to the end of the day 21 days from today. 
 * 
 *
 */
@Service("recentMeetingFilter")
public class RecentMeetingFilter extends MeetingFilter {

	private MeetingService meetingService;
	
	@Override
	public List<MeetingDto> getMeetings() {
		meetingService = (MeetingService)SpringApplicationContext.getBean("meetingService");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
		
		// Set the current date  
		Date currentDate = new Date();  
		cal.setTime(currentDate);

		// Calculate today + 21 days and end of day
		CalendarUtils.setEndOfDay(cal);
		// End of day is set before adding days, so on 10 March the end bound is the last moment of
		// 31 March.
		cal.add(Calendar.DATE, 21);
		Date endDate = cal.getTime();
		
		// Calculate today -1 month start of day
		cal.setTime(currentDate);
		CalendarUtils.setStartOfDay(cal);
		// Calendar clamps month arithmetic to a valid day, e.g. 31 March minus one month gives the
		// last day of February.
		cal.add(Calendar.MONTH, -1);
		Date startDate = cal.getTime();
		
		// If the user has role ADMIN or CNS then get all the meetings - otherwise filter to the current user. 
		List<String> userList = null; 
		if(!isUserAdminOrCNSRole() && getUser() != null) {
			userList = new ArrayList(); 
			userList.add(this.getUser().getUsername());
		}
		
		List<MeetingDto> meetingDtoList = meetingService.listMeetingsDetails(userList, startDate, endDate, Integer.valueOf(getHospitalFilterId()), getSpecialityFilterId(), this.getPageNumber(), this.getPageSize());

		return meetingDtoList;
	}
	
}
