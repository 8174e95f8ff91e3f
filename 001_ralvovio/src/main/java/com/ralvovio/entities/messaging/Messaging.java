/*
 * Maps one row of MESSAGING per messaging entry, holding a description, a key and an active flag.
 * The annotations sit on the getters, so the provider uses property access through the getter and
 * setter pairs. The database identity column assigns the key.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "MESSAGING")
public class Messaging implements Serializable {

	private static final long serialVersionUID = 8902336576247161557L;

	private Integer messagingId;

	private String messagingDescription;

	private String messagingKey;

	/**
	 * A primitive boolean, so it is false after the no-argument constructor and can never be null.
	 * This fits the non-nullable column.
	 */
	private boolean active;

	/**
	 * Konstruktor
	 */
	public Messaging() {
		super();
	}

	/**
	 * Konstruktor
	 * 
	 * @param active
	 */
	public Messaging(boolean active) {
		super();
		this.active = active;
	}

	/**
	 * Konstruktor
	 * 
	 * @param messagingDescription
	 * @param messagingKey
	 * @param active
	 */
	public Messaging(String messagingDescription, String messagingKey, boolean active) {
		super();
		this.messagingDescription = messagingDescription;
		this.messagingKey = messagingKey;
		this.active = active;
	}

	/**
	 * The key is assigned on insert. updatable = false keeps it out of UPDATE statements.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "messaging_id", unique = false, nullable = false, updatable = false)
	public Integer getMessagingId() {
		return messagingId;
	}

	public void setMessagingId(Integer messagingId) {
		this.messagingId = messagingId;
	}

	@Column(name = "messaging_description", unique = false, nullable = true)
	public String getMessagingDescription() {
		return messagingDescription;
	}

	public void setMessagingDescription(String messagingDescription) {
		this.messagingDescription = messagingDescription;
	}

	/**
	 * The key column is not declared unique, so the mapping allows duplicate keys, and a lookup by
	 * key can return several rows.
	 */
	@Column(name = "messaging_key", unique = false, nullable = true)
	public String getMessagingKey() {
		return messagingKey;
	}

	public void setMessagingKey(String messagingKey) {
		this.messagingKey = messagingKey;
	}

	/**
	 * Because the getter is named isActive, the attribute is called active, as Messaging_.ACTIVE
	 * expects, while the column is called isActive.
	 */
	@Column(name = "isActive", unique = false, nullable = false)
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
