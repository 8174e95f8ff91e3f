/*
 * Keeps the events of a list that fall in a DateRange, preserving their order. Views build one per
 * call with their own range and pass it either the module's events or a parent view's events.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.util.CalendarUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The date range filter uses a date range and returns all events that occur in the range or
 * at least span the range.
 * <p>
 * Explanation:<br>
 * We have a start and end Date.<br>
 * We have an Event for which we have a start date and an end date.<br>
 * We need to check whether the event will render in the defined Date Range.  There are two ways this can happen:<br>
 * 1.) The Event starts and/or ends within the Date Range.<br>
 * 2.) The Event spans the Date Range (event starts before and ends after the Date Range).
 */

public class DateRangeFilter {
	private static final Logger log = LoggerFactory.getLogger(DateRangeFilter.class);
	
	private DateRange range;
	
	public DateRangeFilter(DateRange range) {
		this.range = range;
	}
	
	/**
	 * Returns null for a null list rather than an empty one. AbstractView.getEvents turns that
	 * into an empty result.
	 */
	public List<Event> filter(List<Event> events) {
		if (events == null) return null;
		
		Date start = range.getStart();
		Date end = range.getEnd();
		
		List<Event> retVal = new ArrayList<Event>(events.size());
		
		for (int i = 0; i < events.size(); i++) {
			Event event = events.get(i);
			if (occursIn(event,start,end) || recursIn(event,start,end)) {
				retVal.add(event);
			}
		}
		return retVal;
	}
	
	/**
	 * An event matches if its start or its end lies in the range, or if it spans the range. For
	 * example, with a Monday to Sunday range, an event from the previous Friday to the next
	 * Tuesday matches only through the span test.
	 */
	private boolean occursIn(Event event, Date start, Date end) {
		return (CalendarUtils.dateWithinRange(event.getStartDate(), start, end) || CalendarUtils.dateWithinRange(event.getEndDate(), start, end) || CalendarUtils.datesSpanRange(event.getStartDate(), event.getEndDate(), start, end));
	}
	
	private boolean recursIn(Event event, Date start, Date end) {
		if (event.isRecurrenceEnabled() && event.getRecurrence() != null) {}
		return false;
	}
}
