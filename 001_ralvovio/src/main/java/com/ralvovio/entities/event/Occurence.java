/*
 * Base JPA entity for anything placed on a calendar: an id, a title, start and end dates and the
 * id of the calendar resource it belongs to, such as "UserResource:" plus a username. All kinds
 * are kept in the occurence table and told apart by the occurence_type discriminator column; Event
 * is the "event" kind. The type, editable flag and edit link are display data that subscriptions
 * set on events before a view renders them, and are not stored.
 */
package com.ralvovio.entities.event;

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
import java.util.Date;

@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "occurence_type", discriminatorType = DiscriminatorType.STRING)
@Table(name = "occurence")
public abstract class Occurence implements Serializable {

	/**
	 * Generated Serial Version ID.
	 */
	private static final long serialVersionUID = -6532806947437302128L;

	// Internal mappings
	protected Integer id;
	protected Date startDate;
	protected Date endDate;
	protected String title;
	protected String resourceId;

	// Display only
	protected String type;
	/**
	 * True unless a subscription marks the occurence read-only, as meetings are.
	 */
	protected boolean editable = true;
	protected String editUrl;

	public Occurence() {
	}

	public Occurence(Date endDate, Date startDate, String title, String resourceId) {
		this.endDate = endDate;
		this.startDate = startDate;
		this.title = title;
		this.resourceId = resourceId;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "occurence_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "occurence_start")
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Column(name = "occurence_end")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Column(name = "occurence_title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "occurence_resourceId")
	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Kind shown to the views, "event" or "meeting".
	 */
	@Transient
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Transient
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Link to the page that opens this occurence, relative to the calendar pages.
	 */
	@Transient
	public String getEditUrl() {
		return editUrl;
	}

	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}
}
