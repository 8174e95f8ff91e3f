/*
 * One system-wide on/off switch of the messaging settings, a row of the system_options_key_value
 * table. systemkey names the switch, either a messaging channel (EMAIL, SMS, PAGER, INBOX) or a
 * messaging event (for example PATIENT_REFERRED), and enabled is its state. Only active rows are
 * offered on the system settings screen; flagLevel records the level the switch belongs to.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "system_options_key_value")
public class SystemOptionsKeyValue implements Serializable {

	private static final long serialVersionUID = -3300624411180843190L;

	private Integer id;
	private String description;
	private String systemkey;
	private boolean enabled;
	private boolean active = true;
	private String flagLevel;

	public SystemOptionsKeyValue() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "sokv_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The text shown for the switch on the settings screen.
	 */
	@Column(name = "sokv_description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "sokv_systemkey", nullable = false, unique = true)
	public String getSystemkey() {
		return systemkey;
	}

	public void setSystemkey(String systemkey) {
		this.systemkey = systemkey;
	}

	@Column(name = "sokv_enabled", nullable = false)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Whether the switch is offered on the settings screen.
	 */
	@Column(name = "sokv_active", nullable = false)
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Column(name = "sokv_flagLevel")
	public String getFlagLevel() {
		return flagLevel;
	}

	public void setFlagLevel(String flagLevel) {
		this.flagLevel = flagLevel;
	}
}
