/*
 * JPA static metamodel for CalendarSubscription. The string constants name its attributes for
 * string-based criteria queries, and the provider fills the typed static fields when the
 * persistence unit starts, so they are null before that.
 */
package com.ralvovio.entities.calendar;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CalendarSubscription.class)
public abstract class CalendarSubscription_ {
	public static final String ID = "id";
	public static final String ENABLED = "enabled";
	public static final String NAME = "name";
	public static final String BG_COLOUR = "bgColour";
	public static final String FG_COLOUR = "fgColour";
	public static final String OWNER = "owner";

	/**
	 * Subclass metamodels such as GroupSubscription_ redeclare class_ with their own entity type
	 * and add their own attributes.
	 */
	public static volatile EntityType<CalendarSubscription> class_;
	public static volatile SingularAttribute<CalendarSubscription, Integer> id;
	public static volatile SingularAttribute<CalendarSubscription, Boolean> enabled;
	public static volatile SingularAttribute<CalendarSubscription, String> name;
	public static volatile SingularAttribute<CalendarSubscription, String> bgColour;
	public static volatile SingularAttribute<CalendarSubscription, String> fgColour;
	public static volatile SingularAttribute<CalendarSubscription, String> owner;
	
}
