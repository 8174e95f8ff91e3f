/*
 * JPA entity for one row of USER_MESSAGING_SETTINGS: a user id and messaging id pair, a type
 * string, and two flags for the chosen preference and whether the setting is active. The mapping
 * annotations sit on the getters, so the provider reads and writes state through the getters and
 * setters rather than the fields. The database assigns the key on insert, and the constructors
 * fill only the business columns.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * Entity for USER_MESSAGING_SETTINGS table
 * 
 */
@Entity
@Table(name = "USER_MESSAGING_SETTINGS")
public class UserMessagingSettings implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = 1695014961781819018L;

	/** Primary key, DB identity */
	private Integer userMessagingSettingId;

	/** Messaging id */
	private Integer messagingId;

	/** Preference flag */
	private boolean preference;

	/** Flag for current active state */
	private boolean active;

	/** User id */
	private Integer userId;

	/** Messaging type */
	private String type;

	/**
	 * Default no-arguments constructor
	 */
	public UserMessagingSettings() {

	}

	/**
	 * Constructor
	 * 
	 * @param preference
	 * @param active
	 * @param type
	 */
	public UserMessagingSettings(final boolean preference, final boolean active, final String type) {
		// Leaves userId and messagingId null; they stay null until set through their setters, and
		// both columns accept null.
		this.preference = preference;
		this.active = active;
		this.type = type;
	}

	/**
	 * Constructor
	 * 
	 * @param userId
	 * @param messagingId
	 * @param preference
	 * @param active
	 * @param type
	 */
	public UserMessagingSettings(final Integer userId, final Integer messagingId, final boolean preference,
			final boolean active, final String type) {
		this.userId = userId;
		this.messagingId = messagingId;
		this.preference = preference;
		this.active = active;
		this.type = type;
	}

	/** Getter/Setter methods */

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "user_messaging_settings_id", nullable = false, updatable = false)
	public Integer getUserMessagingSettingId() {
		return userMessagingSettingId;
	}

	/**
	 * The provider calls this after an identity insert. The column is not updatable, so changing
	 * the id on a managed entity is never written back.
	 */
	public void setUserMessagingSettingId(final Integer userMessagingSettingId) {
		this.userMessagingSettingId = userMessagingSettingId;
	}

	@Column(name = "user_id")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(final Integer userId) {
		this.userId = userId;
	}

	@Column(name = "messaging_id")
	public Integer getMessagingId() {
		return messagingId;
	}

	public void setMessagingId(final Integer messagingId) {
		this.messagingId = messagingId;
	}

	@Column(name = "preference", nullable = false)
	public boolean isPreference() {
		return preference;
	}

	public void setPreference(final boolean preference) {
		this.preference = preference;
	}

	/**
	 * The property is named active but maps to the column isActive, so criteria queries must use
	 * the property name, not the column name.
	 */
	@Column(name = "isActive", nullable = false)
	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * Declared non-nullable, so an instance made with the no-argument constructor has a null type
	 * that the column rejects until setType is called.
	 */
	@Column(name = "type", nullable = false)
	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

}
