/*
 * Display wrapper around an existing Event. It forwards the Event and Occurence accessors, equals,
 * hashCode and toString to that event and adds foreground and background colour strings of its
 * own. Setters write through, so changes made via the wrapper land on the wrapped event object.
 * The wrapper's own inherited fields keep the Event defaults and are ignored by the forwarding
 * methods.
 */
package com.ralvovio.entities.event;

import java.util.Date;

public class HTMLViewEvent extends Event {
	
	/**
	 * Generated Serial Version ID.
	 */
	private static final long serialVersionUID = 939349831536236897L;
	
	/**
	 * Never checked for null; a wrapper built from null throws NullPointerException on every
	 * forwarded call.
	 */
	private Event delegate;
	private String fgColour;
	private String bgColour;
	
	/**
	 * The implicit Event() call still runs, giving the wrapper's own unused fields their defaults,
	 * such as status "busy".
	 */
	public HTMLViewEvent(Event ev) {
		this.delegate = ev;
	}

	/**
	 * Returns whatever the wrapped event's equals gives for arg0; an HTMLViewEvent passed in is
	 * not unwrapped first.
	 */
	public boolean equals(Object arg0) {
		return delegate.equals(arg0);
	}

	public int getAccessibility() {
		return delegate.getAccessibility();
	}

	public String getCategory() {
		return delegate.getCategory();
	}

	public String getDescription() {
		return delegate.getDescription();
	}

	public String getEditUrl() {
		return delegate.getEditUrl();
	}

	public Date getEndDate() {
		return delegate.getEndDate();
	}

	public Integer getId() {
		return delegate.getId();
	}

	public String getLocation() {
		return delegate.getLocation();
	}

	public Recurrence getRecurrence() {
		return delegate.getRecurrence();
	}

	public Date getReminderDate() {
		return delegate.getReminderDate();
	}

	public String getResourceId() {
		return delegate.getResourceId();
	}

	public Date getStartDate() {
		return delegate.getStartDate();
	}

	public String getStatus() {
		return delegate.getStatus();
	}

	public String getTitle() {
		return delegate.getTitle();
	}

	public String getType() {
		return delegate.getType();
	}

	/**
	 * Matches the delegated equals, so a wrapper hashes the same as the event it wraps.
	 */
	public int hashCode() {
		return delegate.hashCode();
	}

	public boolean isEditable() {
		return delegate.isEditable();
	}

	public boolean isRecurrenceEnabled() {
		return delegate.isRecurrenceEnabled();
	}

	public boolean isReminderEnabled() {
		return delegate.isReminderEnabled();
	}

	public void setAccessibility(int accessibility) {
		delegate.setAccessibility(accessibility);
	}

	public void setCategory(String category) {
		delegate.setCategory(category);
	}

	public void setDescription(String description) {
		delegate.setDescription(description);
	}

	public void setEditable(boolean editable) {
		delegate.setEditable(editable);
	}

	public void setEditUrl(String editUrl) {
		delegate.setEditUrl(editUrl);
	}

	public void setEndDate(Date endDate) {
		delegate.setEndDate(endDate);
	}

	public void setId(Integer id) {
		delegate.setId(id);
	}

	public void setLocation(String location) {
		delegate.setLocation(location);
	}

	public void setRecurrence(Recurrence recurrence) {
		delegate.setRecurrence(recurrence);
	}

	public void setRecurrenceEnabled(boolean recurrenceEnabled) {
		delegate.setRecurrenceEnabled(recurrenceEnabled);
	}

	public void setReminderDate(Date reminderDate) {
		delegate.setReminderDate(reminderDate);
	}

	public void setReminderEnabled(boolean reminderEnabled) {
		delegate.setReminderEnabled(reminderEnabled);
	}

	public void setResourceId(String resourceId) {
		delegate.setResourceId(resourceId);
	}

	public void setStartDate(Date startDate) {
		delegate.setStartDate(startDate);
	}

	public void setStatus(String status) {
		delegate.setStatus(status);
	}

	public void setTitle(String title) {
		delegate.setTitle(title);
	}

	public void setType(String type) {
		delegate.setType(type);
	}

	/**
	 * Prints the wrapped event's id and title, not the wrapper's empty fields.
	 */
	public String toString() {
		return delegate.toString();
	}

	/**
	 * The colours live only on the wrapper and are never passed to the wrapped event.
	 */
	public String getBgColour() {
		return bgColour;
	}

	public void setBgColour(String bgColour) {
		this.bgColour = bgColour;
	}

	public String getFgColour() {
		return fgColour;
	}

	public void setFgColour(String fgColour) {
		this.fgColour = fgColour;
	}
	
}
