/*
 * Static JPA metamodel for UserSubscription, adding only the username attribute; the inherited
 * subscription attributes come from CalendarSubscription_.
 */
package com.ralvovio.entities.calendar;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserSubscription.class)
public abstract class UserSubscription_ extends CalendarSubscription_ {

	public static final String USERNAME = "username";

	public static volatile EntityType<UserSubscription> class_;
	public static volatile SingularAttribute<UserSubscription, String> username;

}
