/*
 * Maps a notification: a description, an optional form name, an ordered list of FieldMatch rows
 * and an ordered list of NotificationMethod rows, one SimpleEMailMessage, creation and
 * modification dates, and an optional summary id. Every relationship cascades ALL, so persisting,
 * merging or removing a notification does the same to its matches, methods and message. The
 * annotations sit on the getters, so the provider uses property access. The database identity
 * column assigns the id.
 */
package com.ralvovio.entities.messaging;

import com.ralvovio.entities.FieldMatch;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "notification")
public class Notification implements Serializable {

	private static final long serialVersionUID = -6778670449317470154L;

	private Integer id;

	private String description;
	private String formName;

	/**
	 * Starts as an empty list, so a new notification can be filled through getMatches().add
	 * without a null check. The 20 only presizes the list.
	 */
	private List<FieldMatch> matches = new ArrayList<FieldMatch>(20);

	private List<NotificationMethod> methods = new ArrayList<NotificationMethod>(20);

	/**
	 * Unless the message is replaced, persisting a new notification also persists this empty
	 * message through the cascade.
	 */
	private SimpleEMailMessage message = new SimpleEMailMessage();

	private Date creationDate;
	private Date modifiedDate;
	
	private Integer patientSummaryId;

	/**
	 * The no-argument constructor keeps the default empty lists and message.
	 */
	public Notification() {
	}

	/**
	 * formName and patientSummaryId stay null, and the default empty lists and message are kept.
	 */
	public Notification(String description, Date creationDate, Date modifiedDate) {
		super();
		this.description = description;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	public Notification(String description, String formName, List<FieldMatch> matches, SimpleEMailMessage message, List<NotificationMethod> methods, Date creationDate, Date modifiedDate, Integer patientSummaryId) {
		super();
		this.description = description;
		this.formName = formName;
		// Stores the caller's list and message references as they are, not copies. Later changes
		// to those lists by the caller show up here, and a null argument replaces the empty
		// default.
		this.matches = matches;
		this.message = message;
		this.methods = methods;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
		this.patientSummaryId = patientSummaryId;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "notification_id", unique = false, nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The description is not nullable, so it must be set before the notification is flushed.
	 */
	@Column(name = "notification_desc", unique = false, nullable = false)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "notification_formName", unique = false, nullable = true)
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Loaded eagerly with every notification. The foreign key owner_id lives in the FieldMatch
	 * table, and child_index stores each element's list position, so the order survives a reload.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "owner_id")
	@OrderColumn(name = "child_index")
	public List<FieldMatch> getMatches() {
		return matches;
	}

	public void setMatches(List<FieldMatch> matches) {
		this.matches = matches;
	}

	/**
	 * Loaded lazily, on first access. Reading it after the persistence context has closed can
	 * fail. Because this relationship also cascades ALL, removing the notification removes the
	 * message as well.
	 */
	@ManyToOne(cascade = { CascadeType.ALL }, fetch = FetchType.LAZY)
	@JoinColumn(name = "owner_id")
	public SimpleEMailMessage getMessage() {
		return message;
	}

	public void setMessage(SimpleEMailMessage message) {
		this.message = message;
	}

	/**
	 * Like the matches, the methods are loaded eagerly and keep their list order through
	 * child_index.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "owner_id")
	@OrderColumn(name = "child_index")
	public List<NotificationMethod> getMethods() {
		return methods;
	}

	public void setMethods(List<NotificationMethod> methods) {
		this.methods = methods;
	}

	/**
	 * Both dates are non-nullable. Nothing in this class sets them, so callers must fill them in
	 * before saving and must update modifiedDate themselves.
	 */
	@Column(name = "notification_creationDte", unique = false, nullable = false)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "notification_modifiedDte", unique = false, nullable = false)
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * Stored in the summaryId column and optional.
	 */
	@Column(name = "summaryId", unique = false, nullable = true)
	public Integer getPatientSummaryId() {
		return patientSummaryId;
	}

	public void setPatientSummaryId(Integer patientSummaryId) {
		this.patientSummaryId = patientSummaryId;
	}

}
