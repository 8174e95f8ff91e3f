/*
 * A week view that keeps only the events whose named bean property equals a given string, as
 * PlannerView creates one per category. A non-empty inherited event list is filtered once and cached
 * until reset. The day views it creates take this view as parent, so their events come from the filtered
 * list.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.util.BeanUtils;
import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>When a FormFieldFilterView gets the events, it filters the events it gets from its super class
 * to the ones whose specified property matches a given value.
 */

public class FormFieldFilterView extends CategorizedWeekView {
	
	private static final Logger log = LoggerFactory.getLogger(FormFieldFilterView.class);
	
	
	
	private List<Event> filteredEvents;
	private String property;
	private String value;
	
	public FormFieldFilterView(Date date, CalendarModule cm) {
		super(date, cm);
		log.debug("Creating new filter view");
	}
	
	/**
	 * Both caches are cleared so the next getEvents refilters freshly loaded inherited events.
	 */
	public void reset() {
		super.reset();
		filteredEvents = null;
	}

	public List<Event> getEvents() {
		log.debug("getting filtered events");
		// An event is kept only when the property reads non-null and equals the value. An event
		// whose property cannot be read is logged and left out, and the loop carries on.
		if (filteredEvents == null) {
			List events = super.getEvents();
			if (events.isEmpty()) {
				return new ArrayList<Event>();
			}
			filteredEvents = new ArrayList<Event>(events.size());
			Event e;
			for (int i = 0; i < events.size(); i++) {
				e = (Event)events.get(i);
				try {
					Object eVal = BeanUtils.getProperty(e,property);
					if (eVal != null && eVal.equals(value)) {
						filteredEvents.add(e);
					}
				} catch (Exception e1) {
					log.error("unable to get value for event property " + property, e1);
				}
			}
		}
		return filteredEvents;
	}
	
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	protected DayView createDayView(Date startOfDay) {
		DayView dv = new DayView(startOfDay,calendarModule);
		dv.setParentView(this);
		return dv;
	}
}
