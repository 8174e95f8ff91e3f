/*
 * JPA static metamodel for the SystemOptionsKeyValue entity. Criteria queries can name its
 * attributes either through the string constants or through the typed attribute fields, which the
 * persistence provider assigns when the persistence unit starts.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("rawtypes")
@StaticMetamodel(SystemOptionsKeyValue.class)
public abstract class SystemOptionsKeyValue_ {

	public static final String ID = "id";
	public static final String DESCRIPTION = "description";
	public static final String SYSTEMKEY = "systemkey";
	public static final String ENABLED = "enabled";
	public static final String ACTIVE = "active";
	/**
	 * The value is the camel-case attribute name, so it must match the entity's field name
	 * exactly. A mismatch surfaces only when a string-based query runs.
	 */
	public static final String FLAG_LEVEL = "flagLevel";

	public static volatile EntityType<SystemOptionsKeyValue> class_;
	public static volatile SingularAttribute<SystemOptionsKeyValue, Integer> id;
	public static volatile SingularAttribute<SystemOptionsKeyValue, String> description;
	public static volatile SingularAttribute<SystemOptionsKeyValue, String> systemkey;
	public static volatile SingularAttribute<SystemOptionsKeyValue, Boolean> enabled;
	public static volatile SingularAttribute<SystemOptionsKeyValue, Boolean> active;
	public static volatile SingularAttribute<SystemOptionsKeyValue, String> flagLevel;
	

}
