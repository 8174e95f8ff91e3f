/*
 * Maps one form entry of a pathway to the pathway_forms table, with property access through the
 * annotated getters. Instances serve as keys of a pathway's form map, and copy clones the
 * descriptive fields, so a copied pathway gets its own rows.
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
@Table(name = "pathway_forms")
public class ReferralsDefinitionForms implements Serializable {

	private static final long serialVersionUID = 3656068541799832140L;

	/**
	 * Assigned by the database on insert, and null on new and copied instances until they are
	 * saved.
	 */
	private Integer formsId;

	private String formFullPath;

	private String formName;

	private String displayName;

	/**
	 * Boxed, so it may be null, and its column allows that.
	 */
	private Boolean isMandatory;

	private String groupName;

	private String formLabel;

	public ReferralsDefinitionForms() {

	}

	/**
	 * Leaves isMandatory, groupName and formLabel null.
	 */
	public ReferralsDefinitionForms(String formName, String formFullPath, String displayName) {
		this.formName = formName;
		this.formFullPath = formFullPath;
		this.displayName = displayName;
	}

	public ReferralsDefinitionForms(String formName, String formFullPath, String displayName, Boolean isMandatory,
			String groupName, String formLabel) {
		this.formName = formName;
		this.formFullPath = formFullPath;
		this.displayName = displayName;
		this.isMandatory = isMandatory;
		this.groupName = groupName;
		this.formLabel = formLabel;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pathway_form_id", nullable = false, updatable = false)
	public Integer getFormsId() {
		return formsId;
	}

	public void setFormsId(Integer formsId) {
		this.formsId = formsId;
	}

	/**
	 * formName, formFullPath and displayName are non-null columns of at most 100 characters, so
	 * all three must be set before a save.
	 */
	@Column(name = "formName", nullable = false, length = 100)
	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Column(name = "formFullPath", nullable = false, length = 100)
	public String getFormFullPath() {
		return formFullPath;
	}

	public void setFormFullPath(String formFullPath) {
		this.formFullPath = formFullPath;
	}

	@Column(name = "displayName", nullable = false, length = 100)
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Column(name = "isMandatory")
	public Boolean getIsMandatory() {
		return isMandatory;
	}

	public void setIsMandatory(Boolean isMandatory) {
		this.isMandatory = isMandatory;
	}

	/**
	 * groupName and formLabel may be null, up to 100 characters each.
	 */
	@Column(name = "groupName", length = 100)
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Column(name = "formLabel", length = 100)
	public String getFormLabel() {
		return formLabel;
	}

	public void setFormLabel(String formLabel) {
		this.formLabel = formLabel;
	}

	/**
	 * Copies every field except formsId, so once saved the result is a new row rather than an
	 * alias of the source; the strings are shared, which is harmless because Java strings are
	 * immutable.
	 */
	public void copy(ReferralsDefinitionForms referralsDefinitionForms) {
		setFormFullPath(referralsDefinitionForms.getFormFullPath());
		setFormName(referralsDefinitionForms.getFormName());
		setDisplayName(referralsDefinitionForms.getDisplayName());
		setIsMandatory(referralsDefinitionForms.getIsMandatory());
		setGroupName(referralsDefinitionForms.getGroupName());
		setFormLabel(referralsDefinitionForms.getFormLabel());
	}

}
