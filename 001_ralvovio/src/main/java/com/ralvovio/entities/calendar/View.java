/*
 * Contract for a calendar view over a date range: setDate and reset pick the range, getEvents
 * lists it, and getPrevious and getNext give neighbouring dates.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;

import java.util.Date;
import java.util.List;

/**
 * <p>A view of a date range within a calendar.</p><br/><br/>
 * Controllers may ask the view for a specific date range.<br/><br/>
 *
 */
public interface View {

	public String getName();

	public void reset();

  public void setDate(Date date);

  public List<Event> getEvents();

  public Date getPrevious();

  public Date getNext();
}
