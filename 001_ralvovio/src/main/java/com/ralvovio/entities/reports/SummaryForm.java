/*
 * JPA entity for a named summary form and the ordered list of field names it includes. The fields
 * are stored as SummaryField rows owned through a cascading, eagerly fetched list whose order is
 * kept in an index column. The filter form id is not stored: each read looks up the form
 * definition by name in the application-wide FormDomain. contains and hasFieldAndValue check
 * whether a field name belongs to the form and whether a submitted value exists for it.
 */
package com.ralvovio.entities.reports;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.util.StringUtils;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Entity
@Table(name = "summaryForm")
public class SummaryForm implements Serializable {

	/** Serial version UID */
	private static final long serialVersionUID = -8224003637919876209L;

	private Integer id;
	private String formName;
	private Integer filterFormId;
	/**
	 * Starts as an empty list, with room for 100 fields, so the name-only constructors and the
	 * no-argument constructor never leave it null.
	 */
	private List<SummaryField> formFields = new ArrayList<SummaryField>(100);

	/**
	 * Default no-arguments constructor used by Hibernate
	 */
	public SummaryForm() {

	}

	/**
	 * Constructor
	 * 
	 * @param formFields
	 * @param formName
	 */
	public SummaryForm(final List<SummaryField> formFields, final String formName) {
		// Keeps the caller's list itself, so later changes to that list change this form's fields.
		this.formFields = formFields;
		this.formName = formName;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "sForm_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(final Integer id) {
		this.id = id;
	}

	/**
	 * Every operation cascades to the fields, and they load with the form. The join column sf_id
	 * lives in summaryField, and item_index stores each field's position so the list order
	 * survives a reload.
	 */
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@JoinColumn(name = "sf_id")
	@OrderColumn(name = "item_index")
	public List<SummaryField> getFormFields() {
		return formFields;
	}

	public void setFormFields(final List<SummaryField> formFields) {
		this.formFields = formFields;
	}

	@Column(name = "sForm_formName")
	public String getFormName() {
		return formName;
	}

	public void setFormName(final String formName) {
		this.formName = formName;
	}

	/**
	 * Constructor
	 * 
	 * @param formName
	 */
	public SummaryForm(final String formName) {
		this.formName = formName;
	}

	/**
	 * Get Filter Form Id
	 * 
	 * @return Filter Form Id
	 */
	@Transient
	public Integer getFilterFormId() {
		// Recomputed on every call and written into the field, so a value given to setFilterFormId
		// is replaced on the next read. With an empty name, or a name the domain cannot find, the
		// result is null.
		if (StringUtils.isNotEmpty(this.formName)) {
			// Whatever find returns must be a FormDefinition or null; any other type makes the
			// cast throw ClassCastException.
			final FormDefinition def = (FormDefinition) getDomain().find(this.formName);

			if (def != null) {
				this.filterFormId = def.getId();
			} else {
				this.filterFormId = null;
			}
		} else {
			this.filterFormId = null;
		}
		return this.filterFormId;
	}

	public void setFilterFormId(final Integer filterFormId) {
		this.filterFormId = filterFormId;
	}

	/**
	 * Print form name to String
	 */
	@Override
	public String toString() {
		// Returns null when no form name has been set.
		return this.formName;
	}

	/**
	 * Check if field name exists in form fields list
	 * 
	 * @param fieldName
	 * @return has/has not field
	 */
	public boolean contains(final String fieldName) {
		boolean hasField = false;
		// Linear scan that stops at the first exact, case-sensitive match. A null argument always
		// yields false, because equals(null) is false.
		for (final SummaryField field : this.formFields) {
			if (field.getFieldName().equals(fieldName)) {
				hasField = true;
				break;
			}
		}
		return hasField;
	}

	/**
	 * Check if exists in AFObject form field list
	 * 
	 * @param fields
	 * @param values
	 * 
	 */
	public boolean hasFieldAndValue(final List<AFObject> fields, final Map<String, FormValue> values) {
		boolean hasField = false;
		// True as soon as one field is both named in this form and has a non-null value under its
		// name. For example, if fields holds a and b, this form lists only b, and values maps b to
		// a value, the result is true. An empty fields list returns false.
		for (final AFObject field : fields) {
			if (contains(field.getName()) && values.get(field.getName()) != null) {
				hasField = true;
				break;
			}
		}
		return hasField;
	}
	
	/**
	 * Get form domain
	 * 
	 * @return Form definition domain
	 */
	public static FormDomain getDomain() {
		// Reads the static field on each call. If it is still null, getFilterFormId throws
		// NullPointerException for any non-empty form name.
		return EMDTApplication.domain;
	}

}
