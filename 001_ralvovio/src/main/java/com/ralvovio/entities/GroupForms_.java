/*
 * Static JPA metamodel for GroupForms, with fields filled by the provider at startup.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/*
 * This class is Static Metamodel of Form Group Entity
 */
@StaticMetamodel(com.ralvovio.entities.GroupForms.class)
public abstract class GroupForms_ {

	public static final String FORM_GROUP_ID = "formGroupId";
	public static final String GROUP_NAME = "groupName";
	/**
	 * Criteria lookups use the property name isDisable, never the column name isSystem.
	 */
	public static final String IS_DISABLE = "isDisable";

	public static volatile EntityType<GroupForms> class_;

	/**
	 * This is the IDENTITY key, so it is null on new entities until they are inserted.
	 */
	public static volatile SingularAttribute<GroupForms, Integer> formGroupId;
	public static volatile SingularAttribute<GroupForms, String> groupName;
	public static volatile SingularAttribute<GroupForms, Boolean> isDisable;

	

	
}
