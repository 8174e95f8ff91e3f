/*
 * A report view named "report" with no paging: getPrevious and getNext return null, and reset only
 * clears the cached events.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.Date;

public class ReportView extends AbstractView {

	public ReportView(Date date, CalendarModule cm) {
		super(date, cm);
		name = "report";
	}
	
	public void reset() {
		super.reset();
	}
	
	public Date getPrevious() {
		return null;
	}
	
	public Date getNext() {
		return null;
	}
}
