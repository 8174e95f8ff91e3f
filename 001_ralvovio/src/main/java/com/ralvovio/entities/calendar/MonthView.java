/*
 * A month grid view whose range is widened to whole weeks and split into week views that filter
 * the month's events.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MonthView extends AbstractView {
	private Calendar cal;
	
	public MonthView(Date date, CalendarModule cm) {
		super(date, cm);
		name = "month";
		cal = cm.getCalendar();
		reset();
	}
	
	public List<WeekView> getWeeks() {
		List<WeekView> weeks = new ArrayList<WeekView>(8);			
		// Each pass starts a week at the current start and advances cal by one week. The loop
		// update reads that advanced time, and the loop stops once a week start reaches the range
		// end.
		for (Date startOfWeek = dateRange.getStart(); startOfWeek.getTime() < dateRange.getEnd().getTime(); startOfWeek = cal.getTime()) {
			WeekView week = new WeekView(startOfWeek,calendarModule);
			week.setParentView(this);
			weeks.add(week);
			cal.setTime(startOfWeek);
			cal.add(Calendar.WEEK_OF_YEAR,1);
		}		
		
		return weeks;
	}
	
	public void reset() {
		super.reset();
		
		cal.setTime(date);
		CalendarUtils.setStartOfMonth(cal);
		CalendarUtils.setStartOfWeek(cal);
		Date sow = cal.getTime();
		dateRange.setStart(sow);
		
		cal.setTime(date);
		CalendarUtils.setEndOfMonth(cal);
		CalendarUtils.setEndOfWeek(cal);
		dateRange.setEnd(cal.getTime());
	}
	
	public Date getPrevious() {
		cal.setTime(date);
		cal.add(Calendar.MONTH,-1);
		return cal.getTime();
	}
	
	/**
	 * From 31 January this gives the last day of February, because Calendar clamps the day of
	 * month.
	 */
	public Date getNext() {
		cal.setTime(date);
		cal.add(Calendar.MONTH,1);
		return cal.getTime();
	}
}
