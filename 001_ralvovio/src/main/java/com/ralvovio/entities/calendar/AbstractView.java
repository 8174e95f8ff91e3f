/*
 * Base for the calendar views. Each view holds a date, a date range that subclasses fill in reset,
 * and a lazily built event list. A view without a parent asks the CalendarModule for events in its
 * range. A view with a parent filters the parent's loaded events by its own range, so nested views
 * share one fetch. After the date changes, reset must be called so that the range and cached list
 * are rebuilt.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractView implements View {
	private static final Logger log = LoggerFactory.getLogger(AbstractView.class);
	
	protected Date date;
	protected CalendarModule calendarModule;
	protected String name;
	private static String[] daysOfWeek = {"Monday","Tuesday","Wednesday","Thursday","Friday","Saturday","Sunday"};
	protected View parentView;
	protected DateRange dateRange = new DateRange();
	
	private List<Event> events;
	
	public AbstractView(Date date, CalendarModule cm) {
		calendarModule = cm;
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public String[] getDaysOfWeek() {
		return daysOfWeek;
	}

	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns the cached list if there is one. If loading throws or yields null, nothing is
	 * cached: an empty list is returned and the next call tries again.
	 */
	public List<Event> getEvents() {
		if (events != null) return events;
		try {
			if (parentView != null) {
				log.debug("Fetching from parent: " +parentView);
				events = new DateRangeFilter(dateRange).filter(parentView.getEvents());
			} else {
				log.debug("loading events");
				events = new DateRangeFilter(dateRange).filter(calendarModule.getEvents(getDateRange()));
			}
		} catch(Exception e) {
			log.error("Problem getting events",e);
		}
		return events != null ? events : new ArrayList<Event>(0);
	}
	
	public void reset() {
		events = null;
	}

	public View getParentView() {
		return parentView;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}
	
	public DateRange getDateRange() {
		return dateRange;
	}
}
