/*
 * Calendar view spanning one week, whose range runs from the start to the end of the week holding
 * the current date. getDays splits that range into seven day views parented to this view. One
 * Calendar from the calendar module is reused by every method, and each sets its time before using
 * it, so no method depends on where another left it.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>A view of a week within a calendar.</p><br/><br/>
 * Controllers may ask the view for a specific time range.<br/><br/>
 *
 */
public class WeekView extends AbstractView {

	private static final Logger log = LoggerFactory.getLogger(WeekView.class);


	private Calendar cal;
		
	public WeekView(Date date, CalendarModule cm) {
		super(date, cm);
		log.debug("Creating new week view");
		this.name = "week";
		cal = cm.getCalendar();
		// Called here so the week's range is set before getDays or getEvents is first used.
		reset();
	}
	
	/**
	 * Starts at midnight of the range's first day and steps one day at a time; for example, a
	 * start of Sunday 09:00 gives day views for Sunday to Saturday, each at 00:00.
	 */
	public List<DayView> getDays() {
		List<DayView> days = new ArrayList<>(7);
		
		// Populate the list of days in the week
		// First get the start of the range
		cal.setTime(dateRange.getStart());
		CalendarUtils.setStartOfDay(cal);
		Date startOfDay = cal.getTime();
		
		for (int i=0; i<7; i++) {
			DayView day = createDayView(startOfDay);
			days.add(day);
			// Adding to DAY_OF_YEAR rolls into the next month or year as needed.
			cal.add(Calendar.DAY_OF_YEAR, 1);
			startOfDay = cal.getTime();
		}
		return days;
	}
	
	@Override
	public void reset() {
		// The parent reset runs first, so the start and end set below are the values left in
		// dateRange.
		super.reset();
		cal.setTime(date);
		CalendarUtils.setStartOfWeek(cal);
		dateRange.setStart(cal.getTime());
		CalendarUtils.setEndOfWeek(cal);
		dateRange.setEnd(cal.getTime());
	}


  @Override
  public Date getPrevious() {
    // Returns the date one week earlier; date and the range are left unchanged.
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, -1);
    return cal.getTime();
  }

  @Override
  public Date getNext() {
    cal.setTime(date);
    cal.add(Calendar.WEEK_OF_YEAR, 1);
    return cal.getTime();
  }

  /**
	 * Creates a new DayView and sets its parent view to this view. This method may be overridden
   * by subclasses in order to return a different DayView.
	 */
	protected DayView createDayView(Date startOfDay) {
		DayView dv = new DayView(startOfDay, calendarModule);
		dv.setParentView(this);
		return dv;
	}
}
