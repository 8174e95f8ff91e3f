/*
 * Persistent form definition at the root of a form's page tree, told apart from other AFObject
 * types by discriminator value 2. It accepts only FormPage children, creates new pages in its own
 * domain, and finds fields by name through the inherited find search. Besides the tree it holds
 * form-level settings such as live status, owner, an expression and the note and notification
 * switches, each mapped to a formDefinition_ column through its getter.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.Transient;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

@Entity
@DiscriminatorValue(value = "2")
public class FormDefinition extends AFObject {

	private static final long serialVersionUID = 1804057636038330473L;

	/**
	 * Values for liveStatus.
	 */
	public final static int TEST_MODE = 0;
	public final static int LIVE = 1;
	public final static int RETIRED = 2;

	/**
	 * Each new instance gets a fresh random UUID, which keeps the unique
	 * formDefinition_primaryKeyField column free of collisions unless a caller sets the value
	 * explicitly.
	 */
	private String primaryKeyField = UUID.randomUUID().toString();
	private Integer liveStatus = LIVE;
	private String owner;
	private String expression;
	private Boolean showNotes = false;
	private Boolean allowNotesAttachment = false;
	private Boolean allowNotification = false;
	private String notifingUsers;

	public FormDefinition(String label, String name, String domainName) {
		super(label, name, domainName);
	}

	public FormDefinition(String backgroundImage, List<AFObject> children, AFObject parent, String colourCode, Date creationDate,
			String description, Integer height, String label, String labelAlign, String labelType, String labelUrl, Date modifiedDate,
			String name, Integer width, String alignment, String uniqueString, String domainName, String HAlign, String VAlign,
			String roles, String tumourGroup, String primaryKeyField, Integer liveStatus, String owner, String expression,
			Boolean showNotes, Boolean allowNotesAttachment, Boolean allowNotification, String notifingUsers) {
		super(backgroundImage, children, parent, colourCode, creationDate, description, height, label, labelAlign, labelType, labelUrl,
				modifiedDate, name, width, alignment, uniqueString, domainName, HAlign, VAlign, roles, tumourGroup);
		// The full constructor replaces the random UUID default with whatever value is passed.
		this.primaryKeyField = primaryKeyField;
		this.liveStatus = liveStatus;
		this.owner = owner;
		this.expression = expression;
		this.showNotes = showNotes;
		this.allowNotesAttachment = allowNotesAttachment;
		this.allowNotification = allowNotification;
		this.notifingUsers = notifingUsers;
	}

	public FormDefinition() {
		this.type = DEFINTION;
	}

	@Column(unique = true, name = "formDefinition_primaryKeyField")
	public String getPrimaryKeyField() {
		return primaryKeyField;
	}

	public void setPrimaryKeyField(final String primaryKeyField) {
		this.primaryKeyField = primaryKeyField;
	}

	@Column(name = "formDefinition_liveStatus")
	public Integer getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(final Integer liveStatus) {
		this.liveStatus = liveStatus;
	}

	@Column(name = "formDefinition_owner")
	public String getOwner() {
		return owner;
	}

	public void setOwner(final String owner) {
		this.owner = owner;
	}

	@Column(name = "formDefinition_expression", columnDefinition = "TEXT")
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Column(name = "formDefinition_show_notes")
	public Boolean getShowNotes() {
		return showNotes;
	}

	public void setShowNotes(Boolean showNotes) {
		this.showNotes = showNotes;
	}

	@Column(name = "formDefinition_allow_notes_attachment")
	public Boolean getAllowNotesAttachment() {
		return allowNotesAttachment;
	}

	public void setAllowNotesAttachment(Boolean allowNotesAttachment) {
		this.allowNotesAttachment = allowNotesAttachment;
	}

	@Column(name = "formDefinition_allow_notification")
	public Boolean getAllowNotification() {
		return allowNotification;
	}

	public void setAllowNotification(Boolean allowNotification) {
		this.allowNotification = allowNotification;
	}

	@Column(name = "formDefinition_notifing_users")
	public String getNotifingUsers() {
		return notifingUsers;
	}

	public void setNotifingUsers(String notifingUsers) {
		this.notifingUsers = notifingUsers;
	}
	
	public FormDefinition(String domain, String name) {
		super(domain, name);
		this.type = DEFINTION;
	}

	/**
	 * Anything other than a FormPage is ignored without error, which keeps the tree under a
	 * definition to pages only.
	 */
	public void addChild(AFObject o) {
		if (o instanceof FormPage) {
			super.addChild(o);
		}
	}

	public @Transient int getType() {
		return DEFINTION;
	}

	public AFObject createChild() {
		return new FormPage(domainName, null);
	}

	/**
	 * Scans every FormField that find returns and gives back the first whose name equals key, or
	 * null when none does; with two fields named weight, a lookup of weight returns the one that
	 * comes first in find's order.
	 */
	public FormField getField(String key) {
		List<AFObject> fields = find(FormField.class);
		for (AFObject o : fields) {
			if (o.getName().equals(key)) {
				return (FormField) o;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public void importItem(AFObject o) {
		// Only another FormDefinition is imported; each of its children is cast to FormPage before
		// being added here, so a child of any other type throws ClassCastException.
		if (o instanceof FormDefinition) {
			Iterator i = o.getChildren().iterator();
			while (i.hasNext()) {
				addChild((FormPage) i.next());
			}
		}
	}

	/**
	 * Pages are just the inherited children list under another name, so getPages and setPages read
	 * and replace the same list as getChildren and setChildren.
	 */
	public @Transient List<AFObject> getPages() {
		return super.getChildren();
	}

	public void setPages(List<AFObject> pages) {
		super.setChildren(pages);
	}

	public @Transient String getTypeString() {
		return "Form";
	}

	public @Transient String getChildName() {
		return "Page";
	}

}
