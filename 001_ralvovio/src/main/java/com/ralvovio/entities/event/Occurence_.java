/*
 * Static metamodel for the Occurence base entity. It holds the id, start and end dates, title and
 * resource id attributes that Event_ inherits, along with string constants for the same names. The
 * provider fills the volatile fields at startup.
 */
package com.ralvovio.entities.event;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

/**
 * Metamodel of the Occurence entity.
 */
@StaticMetamodel(value = Occurence.class)
public abstract class Occurence_ {

	/**
	 * List of attribute names/type.
	 */
	public static final String ID = "id";
	public static final String END_DATE = "endDate";
	public static final String START_DATE = "startDate";
	public static final String TITLE = "title";
	public static final String RESOURCE_ID = "resourceId";

	/**
	 * Event_.class_ hides this field, so criteria on events should use the Event-typed one.
	 */
	public static volatile EntityType<Occurence> class_;
	public static volatile SingularAttribute<Occurence, Integer> id;
	public static volatile SingularAttribute<Occurence, Date> endDate;
	public static volatile SingularAttribute<Occurence, Date> startDate;
	public static volatile SingularAttribute<Occurence, String> title;
	public static volatile SingularAttribute<Occurence, String> resourceId;

}
