/*
 * JPA entity for an application role in the roles table, such as ROLE_ADMIN. Users hold roles
 * through the user_roles join table that User maps. The value is the role name checked by the
 * code and granted to Spring Security, the description is for display, and a disabled role stays
 * assigned but grants nothing at login.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;

import org.springframework.security.core.GrantedAuthority;

@Entity
@Table(name = "roles")
public class Role implements GrantedAuthority, Serializable {

	private static final long serialVersionUID = 4621380259763514812L;

	private Integer id;
	private String value;
	private String description;
	// A new role is enabled until an administrator switches it off.
	private boolean enabled = true;

	public Role() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "role_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The role name, for example ROLE_ADMIN; unique, because roles are looked up by it.
	 */
	@Column(name = "role_value", nullable = false, unique = true)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "role_description")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "role_enabled", nullable = false)
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The authority granted for this role is its value.
	 */
	@Override
	@Transient
	public String getAuthority() {
		return value;
	}
}
