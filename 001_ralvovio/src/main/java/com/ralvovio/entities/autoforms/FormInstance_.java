/*
 * Static JPA metamodel for FormInstance, filled by the persistence provider at startup. It exposes
 * each persisted property both as a name string and as a typed attribute for Criteria queries.
 * Only properties that map to columns appear, so the values map is absent and its content is
 * reached through xmlValues. The two user links are many-to-one references, so queries can join
 * through them to User.
 */
package com.ralvovio.entities.autoforms;

import com.ralvovio.entities.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(FormInstance.class)
public abstract class FormInstance_ {
	
	public static final String ID = "id";
	public static final String CREATION_DATE = "creationDate";
	public static final String DELETED = "deleted";
	public static final String EDITABLE = "editable";
	public static final String FORM_NAME = "formName";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String GUID = "guid";
	public static final String CREATED_BY_USER = "createdByUser";
	public static final String MODIFIED_BY_USER = "modifiedByUser";
	public static final String XML_VALUES = "xmlValues";
	
	/**
	 * Stays null until the provider binds the metamodel.
	 */
	public static volatile EntityType<FormInstance> class_;
	
	public static volatile SingularAttribute<FormInstance, Integer> id;
	public static volatile SingularAttribute<FormInstance, Date> creationDate;
	public static volatile SingularAttribute<FormInstance, Boolean> deleted;
	public static volatile SingularAttribute<FormInstance, Boolean> editable;
	public static volatile SingularAttribute<FormInstance, String> formName;
	public static volatile SingularAttribute<FormInstance, Date> modifiedDate;
	public static volatile SingularAttribute<FormInstance, String> guid;
	public static volatile SingularAttribute<FormInstance, User> createdByUser;
	public static volatile SingularAttribute<FormInstance, User> modifiedByUser;
	public static volatile SingularAttribute<FormInstance, String> xmlValues;
	
	
}
