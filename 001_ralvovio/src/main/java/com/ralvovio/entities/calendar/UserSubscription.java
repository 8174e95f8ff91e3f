/*
 * Lets one user's calendar be subscribed to, with reads, saves and the resource id all keyed on
 * "UserResource:" plus the subscribed username. Events come from the calendar service for the
 * filter's date range, get an edit link, and are wrapped in HTML view events carrying this
 * subscription's colours. Deletes go straight to the same service. Writability depends on whether
 * the subscription's owner is the subscribed user or appears among that user's calendar editors.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.HTMLViewEvent;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;
import com.ralvovio.webapp.calendar.services.CalendarService;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A user's calendar, represented for calendar subscription
 *
 * @see CalendarSubscription
 */
@Entity
@DiscriminatorValue("user")
public class UserSubscription extends CalendarSubscription {

	private static final long serialVersionUID = 1795613874452814547L;

	private static final Logger log = LoggerFactory.getLogger(UserSubscription.class);

	private String username;

	public UserSubscription() {
	}

	public UserSubscription(String username) {
		this.username = username;
	}

	public UserSubscription(boolean enabled, String name) {
		super(enabled, name);
	}

	public UserSubscription(boolean enabled, String name, String bgColour, String fgColour, String owner, String username) {
		super(enabled, name, bgColour, fgColour, owner);
		this.username = username;
	}

	@Column(name = "us_username")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public List<Event> getEvents(EventFilter filter, WebApp webApp) {
		// Level 0 for the user's own calendar, level 1 for anyone else's
		int level = Event.PROTECED;
		// For example, a subscription to u1 viewed by u1 asks for level 0, while the same
		// subscription viewed by anyone else asks for level 1; a null username throws here.
		if (username.equals(filter.getUser().getUsername())) {
			level = Event.PRIVATE;
		}
		// Same resource id that save stamps on events and getResourceId returns, so events saved
		// through this subscription are the ones listed here.
		List<Event> list = getCalendarService().list(filter.getDateRange(), level, "UserResource:" + username);
		List<Event> htmlEvents = new ArrayList<>(list.size());
		for (Object o : list) {
			Event e =  (Event) o;
			e.setEditUrl("../calendar/eventActions.form?id=" + e.getId());
			e.setType("event");
			HTMLViewEvent viewable = new HTMLViewEvent(e);
			viewable.setBgColour(bgColour);
			viewable.setFgColour(fgColour);
			htmlEvents.add(viewable);
		}
		return htmlEvents;
	}

	/**
	 * Only usernames are compared: name, colours and enabled state are ignored, and a null
	 * username on either side means not equal, even for the same instance.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof UserSubscription) {
			UserSubscription u = (UserSubscription) o;
			if (u.getUsername() == null) return false;
			if (username == null) return false;
			if (u.getUsername().equals(username)) return true;
		}
		return false;
	}

	@Override
	public void delete(Event event) {
		getCalendarService().deleteEvent(event);
	}

	@Override
	public void save(Event event) {
		// Overwrites any resource id the event carried, so it is saved under the subscribed user's
		// resource.
		event.setResourceId("UserResource:" + username);
		getCalendarService().saveOrUpdateEvent(event);
	}

	@Override
	@Transient
    public String getResourceId() {
        return "UserResource:" + username;
    }

	@Override
	@Transient
	public boolean isWritable() {
		// If we own the resource, writable
		if (owner.equals(username)) return true;

		// Otherwise, check edit list
		log.debug("Loading user calendar for " + username);
		UserCalendar uc = getCalendarService().load(username);
		if (uc == null) {
			log.debug("User calendar doesn't exist. Creating empty calendar");
			uc = new UserCalendar(username); // Dummy calendar to avoid null pointer exception
		}
		// When the owner is not the subscribed user, writing depends on the owner being in the
		// loaded calendar's editors.
		if (uc.getEditors().contains(owner)) return true;

		// Not writable
		return false;
	}

	@Transient
	private CalendarService getCalendarService() {
		// The service is looked up by bean name on every call rather than held in a field, so the
		// entity carries no service reference.
		return (CalendarService) SpringApplicationContext.getBean("calendarService");
	}

}
