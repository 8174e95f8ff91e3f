/*
 * The general settings of a calendar subscription as the subscription edit form shows them: id,
 * name, owner, colours, whether it is enabled and writable, and which kind of subscription it is
 * (implementationClass: UserSubscription, GroupSubscription, MeetingSubscription or
 * DiscussionSubscription).
 */
package com.ralvovio.webapp.calendar.forms;

import java.io.Serializable;

public class CalendarSubscriptionDto implements Serializable {

	private static final long serialVersionUID = 3311625409986518452L;

	private Integer id;
	private String name;
	private String owner;
	private String bgColour;
	private String fgColour;
	private boolean enabled;
	private boolean writable;
	private String implementationClass;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isWritable() {
		return writable;
	}

	public void setWritable(boolean writable) {
		this.writable = writable;
	}

	/** Simple name of the subscription class, e.g. "GroupSubscription". */
	public String getImplementationClass() {
		return implementationClass;
	}

	public void setImplementationClass(String implementationClass) {
		this.implementationClass = implementationClass;
	}
}
