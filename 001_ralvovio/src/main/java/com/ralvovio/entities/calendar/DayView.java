/*
 * A single-day view whose range runs from the start to the end of its date's day, as set by
 * CalendarUtils. It answers the day checks used when rendering and computes the neighbouring days.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.Calendar;
import java.util.Date;

public class DayView extends AbstractView {
	private Calendar cal;
	
	public DayView(Date date, CalendarModule cm) {
		super(date, cm);
		name = "day";
		cal = cm.getCalendar();
		reset();
	}
	/**
	 * 
	 * @return true if the day is in the current month
	 */
	public boolean isInCurrentMonth() {
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);
		cal.setTime(calendarModule.getCurrentDate());
		int currentMonth = cal.get(Calendar.MONTH);
		return month == currentMonth;
	}
	
	/**
	 * This is to allow different handling when it's the day selected on this view.
	 * @return boolean indicating whether this date is the one that the view is based on.
	 */
	public boolean isCurrentDate() {
		return isDate(calendarModule.getCurrentDate());
	}
	
	/**
	 * This is for handling current day situations, like bolding text if today's date.
	 * @return boolean indicating whether this date is the Date right now.
	 */
	public boolean isToday() {
		return isDate(new Date());
	}
	
	/**
	 * Bounds are inclusive and come from the range set in reset. A view whose date changed without
	 * a reset still tests against the old day.
	 */
	public boolean isDate(Date dte) {
		long cur = dte.getTime();
		return (cur >= dateRange.getStart().getTime() && cur <= dateRange.getEnd().getTime());
	}
	
	/**
	 * Must run after setDate. The constructor calls it once, after cal is assigned, because it
	 * needs cal.
	 */
	public void reset() {
		cal.setTime(date);
		CalendarUtils.setStartOfDay(cal);
		dateRange.setStart(cal.getTime());
		CalendarUtils.setEndOfDay(cal);
		dateRange.setEnd(cal.getTime());
		super.reset();
	}
	
	/**
	 * Only computes the day before; the view's own date and range stay unchanged.
	 */
	public Date getPrevious() {
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR,-1);
		return cal.getTime();
	}
	
	public Date getNext() {
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_YEAR,1);
		return cal.getTime();
	}
}
