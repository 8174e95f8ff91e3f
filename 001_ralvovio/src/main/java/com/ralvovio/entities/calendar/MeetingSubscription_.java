/*
 * JPA static metamodel for MeetingSubscription; it adds no attributes beyond the inherited
 * subscription ones.
 */
package com.ralvovio.entities.calendar;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MeetingSubscription.class)
public abstract class MeetingSubscription_ extends CalendarSubscription_ {

	public static volatile EntityType<MeetingSubscription> class_;
}
