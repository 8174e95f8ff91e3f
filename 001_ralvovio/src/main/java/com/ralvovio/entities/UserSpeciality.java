/*
 * Links a user to a Speciality by their ids, one row of the user_speciality table.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * The mapping annotations sit on the getters, so the provider reads and writes the columns through
 * these accessors rather than the fields.
 */
@Entity
@Table(name = "user_speciality")
public class UserSpeciality implements Serializable {

	private static final long serialVersionUID = -1932280054376591710L;

	private Integer id;
	/**
	 * Both links are plain integer columns rather than relations, so loading a row fetches neither
	 * the user nor the speciality.
	 */
	private Integer userId;
	private Integer specialityId;

	public UserSpeciality() {
	}

	/**
	 * Null until the row is first persisted; the identity column then assigns it, and it never
	 * changes afterwards.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "user_speciality_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "user_id")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Column(name = "speciality_id")
	public Integer getSpecialityId() {
		return specialityId;
	}

	public void setSpecialityId(Integer specialityId) {
		this.specialityId = specialityId;
	}
}
