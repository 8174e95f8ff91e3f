/*
 * A week view standing for one category of a planner week: the planner creates one per value of
 * its categorizing list, sets the value's code and display name on it, and makes itself the
 * parent, so the view's events come from the planner's already loaded events. The week range is
 * set up by WeekView.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.webapp.calendar.CalendarModule;

import java.util.Date;

public class CategorizedWeekView extends WeekView {

	/**
	 * Code of the category this view shows, the first element of its list pair.
	 */
	private String code;

	public CategorizedWeekView(Date date, CalendarModule cm) {
		super(date, cm);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * The category's display name, returned by getName in place of "week".
	 */
	public void setName(String name) {
		this.name = name;
	}
}
