/*
 * Static metamodel for Event. It extends Occurence_, so the inherited id, dates, title and
 * resource id are also reached through Event_, while this class adds constants and typed
 * attributes for Event's own properties.
 */
package com.ralvovio.entities.event;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

/**
 * Metamodel of the Event entity.
 */
@StaticMetamodel(value = Event.class)
public abstract class Event_ extends Occurence_ {

	/**
	 * List of attribute names/type.
	 */
	public static final String ACCESSIBILITY = "accessibility";
	public static final String CATEGORY = "category";
	public static final String DESCRIPTION = "description";
	public static final String LOCATION = "location";
	public static final String REMINDER_DATE = "reminderDate";
	public static final String STATUS = "status";
	public static final String REMINDER_ENABLED = "reminderEnabled";
	public static final String RECURRENCE = "recurrence";
	public static final String RECURRENCE_ENABLED = "recurrenceEnabled";

	/**
	 * Hides Occurence_.class_ with an Event-typed entity type.
	 */
	public static volatile EntityType<Event> class_;
	/**
	 * Declared as Integer, and reminderEnabled and recurrenceEnabled as Boolean, because metamodel
	 * attributes use the boxed types of primitive properties.
	 */
	public static volatile SingularAttribute<Event, Integer> accessibility;
	public static volatile SingularAttribute<Event, String> category;
	public static volatile SingularAttribute<Event, String> description;
	public static volatile SingularAttribute<Event, String> location;
	public static volatile SingularAttribute<Event, Date> reminderDate;
	public static volatile SingularAttribute<Event, String> status;
	public static volatile SingularAttribute<Event, Boolean> reminderEnabled;
	/**
	 * The whole embedded Recurrence as one attribute; its parts are reached through Recurrence_
	 * from this path.
	 */
	public static volatile SingularAttribute<Event, Recurrence> recurrence;
	public static volatile SingularAttribute<Event, Boolean> recurrenceEnabled;

}
