/*
 * A span of time between a start and an end date, both inclusive as the views and filters use
 * them. Views fill in a range for the day, week or month they show, and event, meeting and clinic
 * queries take one to bound their results.
 */
package com.ralvovio.entities.calendar;

import java.io.Serializable;
import java.util.Date;

public class DateRange implements Serializable {

	private static final long serialVersionUID = -1652210372016587346L;

	private Date start;
	private Date end;

	/**
	 * Both ends start null and are set afterwards.
	 */
	public DateRange() {
	}

	public DateRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}
}
