/*
 * JPA entity for one named field of a summary form, stored in the summaryField table with a
 * database-generated key. SummaryForm owns these rows through its sf_id join column, and
 * SummaryForm.contains matches them by fieldName.
 */
package com.ralvovio.entities.reports;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "summaryField")
public class SummaryField implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = -2238592289447313077L;

	private Integer id;
	private String fieldName;

	/**
	 * Default constructor
	 */
	public SummaryField() {

	}

	/**
	 * Constructor
	 * 
	 * @param fieldName
	 */
	public SummaryField(final String fieldName) {
		this.fieldName = fieldName;
	}

	// getter / setter methods
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "sField_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * SummaryForm.contains calls equals on this value, so a field whose name is null throws
	 * NullPointerException during that lookup.
	 */
	@Column(name = "sField_fieldName")
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}

}
