/*
 * A read-only, persisted subscription that shows the events of the other members of an ACL group.
 * It loads the group by name and turns each member except the requesting user into a user resource
 * id. It then asks the calendar service for events of those resources in the filter's range and
 * wraps each with this subscription's colours. Equality is by group name, which
 * UserCalendar.addSubscription relies on to skip duplicates.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.HTMLViewEvent;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;
import com.ralvovio.webapp.calendar.services.CalendarService;
import com.ralvovio.webapp.services.AclGroupService;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Entity
@DiscriminatorValue("group")
public class GroupSubscription extends CalendarSubscription {
	private static final long serialVersionUID = -2952085295063787877L;
	
	private String groupName;
	
	public GroupSubscription() {
		
	}

	public GroupSubscription(boolean enabled, String name) {
		super(enabled,name);
	}
	
	public GroupSubscription(boolean enabled, String name, String bgColour, String fgColour, String owner, String groupName) {
		super(enabled,name,bgColour,fgColour,owner);
		this.groupName = groupName;
	}

	@Column(name="gs_groupname")
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Override
	public List<Event> getEvents(EventFilter filter, WebApp webApp) {
		AclGroup grp = getAclGroupService().load(groupName);
		// An unknown group name yields no events rather than an error.
		if (grp == null) {
			return new ArrayList<Event>(0);
		}
		Set<String> memberNames = grp.getMembers();
		List<String> filtered = new ArrayList<String>(memberNames.size());
		Event e;
		
		// For example, members u1, u2 and u3 viewed by u2 give the resource ids "UserResource:u1"
		// and "UserResource:u3".
		for (String username : memberNames) {
			if (!username.equals(filter.getUser().getUsername())) {
				filtered.add("UserResource:"+username);
			}
		}
		List<Event> list = getCalendarService().list(filter.getDateRange(),Event.PROTECED,filtered.toArray(new String[filtered.size()]));
		List<Event> events = new ArrayList<Event>(list.size());
		// The service's events are changed in place: each gets an edit link by id and the "event"
		// type before being wrapped.
		for (Event ev : list) {
			e = ev;
			e.setEditUrl("../calendar/eventActions.form?id="+e.getId());
			e.setType("event");
			HTMLViewEvent viewable = new HTMLViewEvent(e);
			viewable.setBgColour(this.bgColour);
			viewable.setFgColour(this.fgColour);
			events.add(viewable);
		}
		return events;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GroupSubscription) {
			GroupSubscription g = (GroupSubscription)o;
			// A null group name on either side never matches, so such subscriptions are never
			// treated as duplicates, not even of themselves.
			if (g.getGroupName() == null || groupName == null) return false;
			if (g.getGroupName().equals(groupName)) return true;
		}
		return false;
	}

	@Override
	public void delete(Event event) {
	}

	@Override
	public void save(Event event) {
	}

	/* (non-Javadoc)
	 * @see com.ralvovio.entities.calendar.CalendarSubscription#isWritable()
	 */
	@Transient
	public boolean isWritable() {
		return false;
	}
	
	@Transient
	public String getResourceId() {
		return "GroupResource:"+groupName;
	}
	
	/**
	 * Services are looked up by bean name on each call. The Transient marks keep these getters out
	 * of the persisted properties.
	 */
	@Transient
	private CalendarService getCalendarService() {
		return (CalendarService)SpringApplicationContext.getBean("calendarService");
	}
	
	@Transient
	private AclGroupService getAclGroupService() {
		return (AclGroupService)SpringApplicationContext.getBean("aclGroupService");
	}
}
