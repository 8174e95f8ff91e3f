/*
 * A persisted per-owner calendar holding an ordered list of subscriptions and a set of editor
 * usernames. Each subscription is added only once, takes on the calendar's owner, and is saved and
 * removed with the calendar. Event queries fan out to the enabled subscriptions, and resource-id
 * lookups search them in list order.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The UserCalendar is the main "organising" node.  It contains a list of CalendarSubscription objects.  These
 * things provide the data sources that a calendar may have.
 *
 */

@Entity
@Table(name="user_calendar")
public class UserCalendar implements Serializable {

	
	private static final long serialVersionUID = 2198669053902892717L;

	private Integer id;
	
	private String owner;
	
	/**
	 * The ordered list of subscriptions.
	 */
	private List<CalendarSubscription> subscriptions = new ArrayList<CalendarSubscription>(20);

	/**
	 * A set of usernames of users who may edit this calendar
	 */
	private Set<String> editors = new HashSet<String>(20);
	
	
	
	public UserCalendar() {
		
	}
	
	public UserCalendar(String owner) {
		this.owner = owner;
	}
	
	/**
	 * Stores the given collections themselves, so later changes the caller makes to them show in
	 * this calendar.
	 */
	public UserCalendar(String owner, List<CalendarSubscription> subscriptions, Set<String> editors) {
		this.owner = owner;
		this.subscriptions = subscriptions;
		this.editors = editors;
	}
	
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="uc_id",nullable=false,updatable=false)
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	@Column(name="uc_owner")
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Every persistence operation cascades to the subscriptions. They reference the calendar
	 * through parent_id and keep their position in item_index, so list order survives a reload.
	 */
	@OneToMany(cascade=CascadeType.ALL,fetch=FetchType.LAZY)
	@JoinColumn(name="parent_id")
	@OrderColumn(name="item_index")
	public List<CalendarSubscription> getSubscriptions() {
		return subscriptions;
	}
	public void setSubscriptions(List<CalendarSubscription> subscriptions) {
		this.subscriptions = subscriptions;
	}
	
	@ElementCollection
	@CollectionTable(
		name="uc_editors",
		joinColumns=@JoinColumn(name="uc_id")		
	)
	@Column(name="username")
	public Set<String> getEditors() {
		return editors;
	}
	public void setEditors(Set<String> editors) {
		this.editors = editors;
	}
	
	/**
	 * Adds the subscription, owned by this calendar's owner, unless it is already present.
	 * @param sub
	 */
	public void addSubscription(CalendarSubscription sub) {
		// Duplicates are detected with equals; for example, GroupSubscription compares group
		// names. The owner is set only on a subscription that is actually added.
		if (!subscriptions.contains(sub)) {
			sub.setOwner(owner);
			subscriptions.add(sub);
		}
	}
	
	/**
	 * Collects the events of all enabled subscriptions.
	 * @param filter
	 * @return
	 */
	public List<Event> getEvents(EventFilter filter, WebApp webApp) {
		// Events are concatenated in subscription order, without sorting or merging duplicates.
		// Disabled subscriptions are skipped entirely, and the 1000 is only an initial capacity.
		List<Event> allEvents = new ArrayList<Event>(1000);
		for (CalendarSubscription sub : subscriptions) {
			if (sub.isEnabled()) {
				allEvents.addAll(sub.getEvents(filter,webApp));
			}
		}
		return allEvents;
	}
	
	/**
	 * Returns the first subscription whose resource id matches, for example "GroupResource:" plus
	 * a group name, or null if none does.
	 */
	public CalendarSubscription getSubscriptionByResourceId(String id) {
		for (CalendarSubscription sub : subscriptions) {
			if (sub.getResourceId().equals(id))
				return sub;
		}
		return null;
	}
}
