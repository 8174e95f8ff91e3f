/*
 * Static JPA metamodel for the UserCalendar entity. The string constants name its attributes for
 * string-based criteria queries, and the persistence provider fills the volatile attribute fields
 * when the persistence unit starts, so they are null before then.
 */
package com.ralvovio.entities.calendar;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserCalendar.class)
public abstract class UserCalendar_ {

	public static final String ID                 = "id";
	public static final String OWNER              = "owner";
	public static final String SUBSCRIPTIONS      = "subscriptions";
	public static final String EDITORS            = "editors";

	public static volatile EntityType<UserCalendar>                             class_;
	public static volatile SingularAttribute<UserCalendar, Integer>             id;
	public static volatile SingularAttribute<UserCalendar, String>              owner;
	/**
	 * Subscriptions map as an ordered list and editors as a set of strings, matching the
	 * collection types on the entity.
	 */
	public static volatile ListAttribute<UserCalendar, CalendarSubscription>    subscriptions;
	public static volatile SetAttribute<UserCalendar, String>                   editors;

}
