/*
 * Base JPA entity for a data source a user calendar subscribes to: another user's calendar, a
 * group's calendars, meetings or patient discussions. Every kind is kept in the
 * calendar_subscription table, told apart by the cs_type discriminator, and belongs to its
 * UserCalendar through the calendar's parent_id and item_index columns. The base holds the
 * subscription's name, owner, colours and enabled flag; each kind supplies its events for a
 * filter, saves and deletes events, names the resource id its events carry, and says whether the
 * owner may write to it.
 */
package com.ralvovio.entities.calendar;

import com.ralvovio.entities.event.Event;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.EventFilter;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.List;

/**
 * A data source of a user's calendar.
 *
 * @see UserCalendar
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "cs_type", discriminatorType = DiscriminatorType.STRING)
@Table(name = "calendar_subscription")
public abstract class CalendarSubscription implements Serializable {

	private static final long serialVersionUID = -3359040718713860454L;

	protected Integer id;
	protected boolean enabled;
	protected String name;
	protected String bgColour;
	protected String fgColour;
	/**
	 * Username of the owner of the calendar holding this subscription.
	 */
	protected String owner;
	/**
	 * Only carried for the subscription form; each kind decides writability in isWritable.
	 */
	protected boolean writable;

	public CalendarSubscription() {
	}

	public CalendarSubscription(boolean enabled, String name) {
		this.enabled = enabled;
		this.name = name;
	}

	public CalendarSubscription(boolean enabled, String name, String bgColour, String fgColour, String owner) {
		this.enabled = enabled;
		this.name = name;
		this.bgColour = bgColour;
		this.fgColour = fgColour;
		this.owner = owner;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "cs_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Only enabled subscriptions contribute events to the calendar.
	 */
	@Column(name = "cs_enabled", nullable = false)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Column(name = "cs_name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "cs_bgColour")
	public String getBgColour() {
		return bgColour;
	}

	public void setBgColour(String bgColour) {
		this.bgColour = bgColour;
	}

	@Column(name = "cs_fgColour")
	public String getFgColour() {
		return fgColour;
	}

	public void setFgColour(String fgColour) {
		this.fgColour = fgColour;
	}

	@Column(name = "cs_owner")
	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	@Transient
	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	/**
	 * The resource id carried by the events of this subscription, used to find the subscription
	 * an edited event belongs to.
	 */
	@Transient
	public abstract String getResourceId();

	/**
	 * The events of this subscription in the filter's date range, as seen by the filter's user.
	 */
	public abstract List<Event> getEvents(EventFilter filter, WebApp webApp);

	public abstract void save(Event event);

	public abstract void delete(Event event);
}
