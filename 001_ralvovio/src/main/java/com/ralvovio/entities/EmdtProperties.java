/*
 * One configuration setting of the application stored in the emdt_properties table as a key and
 * a value, with an optional description. At start-up the rows are read into the Spring
 * placeholder configurer, and the configuration screen edits them, for example the login screen
 * message under the key emdt_login_Screen_Message. prgRedirect is screen state only and is not
 * stored.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;

@Entity
@Table(name = "emdt_properties")
public class EmdtProperties implements Serializable {

	private static final long serialVersionUID = 7390912587512466143L;

	private Integer id;
	private String key;
	private String value;
	private String description;

	// Set when the configuration screen redirects after a post (post/redirect/get)
	private boolean prgRedirect = false;

	public EmdtProperties() {
	}

	public EmdtProperties(String key, String value, String description) {
		this.key = key;
		this.value = value;
		this.description = description;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "property_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The setting's name; each key has at most one row, since the lookup by key expects a single
	 * result.
	 */
	@Column(name = "property_key", nullable = false, unique = true)
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Column(name = "property_value", length = 4000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "property_description", length = 1000)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
}
