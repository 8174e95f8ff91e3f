/*
 * A clinical speciality, one row of the speciality table: a numeric speciality code and its
 * description. UserSpeciality rows link users to specialities by id.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "speciality")
public class Speciality implements Serializable {

	private static final long serialVersionUID = 8140217736354092264L;

	private Integer id;
	private Integer specialityCode;
	private String specialityDescription;

	/**
	 * JPA needs this no-argument constructor to create the entity when it loads a row.
	 */
	public Speciality() {
	}

	/**
	 * The mapping annotations sit on the getters, so JPA uses property access and reads and writes
	 * each column through these getters and setters, including on load. The id stays null until
	 * the database's identity column assigns it on insert, and it is never changed afterwards.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "speciality_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The code is separate from the generated id; the mapping neither makes it unique nor requires
	 * it.
	 */
	@Column(name = "speciality_code")
	public Integer getSpecialityCode() {
		return specialityCode;
	}

	public void setSpecialityCode(Integer specialityCode) {
		this.specialityCode = specialityCode;
	}

	/**
	 * No length is given, so the standard default of 255 characters applies when the schema is
	 * generated.
	 */
	@Column(name = "speciality_description")
	public String getSpecialityDescription() {
		return specialityDescription;
	}

	public void setSpecialityDescription(String specialityDescription) {
		this.specialityDescription = specialityDescription;
	}
}
