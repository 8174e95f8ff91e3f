/*
 * JPA entity for one row of pathway_groups: a generated integer key, a unique group name and one
 * Boolean flag, all mapped through the getters.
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
 * This class is for Form Group Entity
 */

@Entity
@Table(name="pathway_groups")
public class GroupForms implements Serializable{

	private static final long serialVersionUID = -6287314472493071844L;

	
	private Integer formGroupId;
	private String groupName;
	private Boolean isDisable;

	/**
	 * Default constructor of this class
	 */
	public GroupForms() {
	}

	/**
	 * The key is left null here because the database assigns it on insert under IDENTITY
	 * generation.
	 */
	public GroupForms( String groupName,Boolean isDisable) {
		this.groupName = groupName;
		this.isDisable = isDisable;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pathway_group_id", nullable = false, updatable = false)
	public Integer getFormGroupId() {
		return formGroupId;
	}

	public void setFormGroupId(Integer formGroupId) {
		this.formGroupId = formGroupId;
	}

	/**
	 * The column is unique and non-null, so persisting a second group with the same name, or a
	 * group with no name, is rejected by the database.
	 */
	@Column(name = "groupName", unique = true, nullable = false, length = 100)
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * The isDisable property is stored in the isSystem column, which is non-null, so it must be
	 * set before persisting; the default constructor leaves it null.
	 */
	@Column(name = "isSystem", nullable = false)
	public Boolean getIsDisable() {
		return isDisable;
	}

	public void setIsDisable(Boolean isDisable) {
		this.isDisable = isDisable;
	}

	/**
	 * Two groups are equal when they have the same stored key, so a group loaded on its own finds
	 * the entry of the same group in a pathway's group map.
	 */
	@Override
	public boolean equals(Object o) {
		return this == o || (o instanceof GroupForms && formGroupId != null && formGroupId.equals(((GroupForms) o).getFormGroupId()));
	}

	@Override
	public int hashCode() {
		return formGroupId == null ? 0 : formGroupId.hashCode();
	}

	
}
