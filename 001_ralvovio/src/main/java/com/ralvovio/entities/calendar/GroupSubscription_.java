/*
 * JPA static metamodel for GroupSubscription. It adds the groupName attribute and its name
 * constant to the inherited subscription attributes, and the provider fills the fields at startup.
 */
package com.ralvovio.entities.calendar;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(GroupSubscription.class)
public abstract class GroupSubscription_ extends CalendarSubscription_ {
	public static final String GROUP_NAME = "groupName";

	public static volatile EntityType<GroupSubscription> class_;
	public static volatile SingularAttribute<GroupSubscription, String> groupName;
}
