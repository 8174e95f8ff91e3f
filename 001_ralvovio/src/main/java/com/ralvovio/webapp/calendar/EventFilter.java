/*
 * What a calendar asks its subscriptions for: the events visible to a user within a date range.
 * Each subscription (user, group, meeting, discussion) reads the user and the range from it when
 * it collects its events.
 */
package com.ralvovio.webapp.calendar;

import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.DateRange;

public class EventFilter {

	private final User user;

	private final DateRange dateRange;

	public EventFilter(User user, DateRange dateRange) {
		this.user = user;
		this.dateRange = dateRange;
	}

	/** The user the events are collected for. */
	public User getUser() {
		return user;
	}

	/** The period the events must fall in. */
	public DateRange getDateRange() {
		return dateRange;
	}
}
