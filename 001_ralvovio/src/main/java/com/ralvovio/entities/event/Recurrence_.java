/*
 * Static metamodel for the Recurrence embeddable. The typed attributes are used after navigating
 * from Event_.recurrence in Criteria queries, and the constants name the same properties as
 * strings. The recur_ column names set by Event do not change these attribute names.
 */
package com.ralvovio.entities.event;

import jakarta.persistence.metamodel.EmbeddableType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel of the Recurrence embeddable.
 */
@StaticMetamodel(value = Recurrence.class)
public abstract class Recurrence_ {

	/**
	 * List of attribute names/type.
	 */
	public static final String BY_DAY = "byDay";
	public static final String BY_MONTH = "byMonth";
	public static final String BY_MONTH_DAY = "byMonthDay";
	public static final String BY_WEEK_NO = "byWeekNo";
	public static final String BY_YEAR_DAY = "byYearDay";
	public static final String COUNT = "count";
	public static final String FREQUENCY = "frequency";
	public static final String INTERVAL = "interval";
	public static final String UNTIL = "until";
	public static final String END_TYPE = "endType";

	/**
	 * EmbeddableType rather than EntityType, because Recurrence has no id of its own and exists
	 * only inside an Event.
	 */
	public static volatile EmbeddableType<Recurrence> class_;
	public static volatile SingularAttribute<Recurrence, String> byDay;
	public static volatile SingularAttribute<Recurrence, String> byMonth;
	public static volatile SingularAttribute<Recurrence, String> byMonthDay;
	public static volatile SingularAttribute<Recurrence, String> byWeekNo;
	public static volatile SingularAttribute<Recurrence, String> byYearDay;
	public static volatile SingularAttribute<Recurrence, String> count;
	public static volatile SingularAttribute<Recurrence, String> frequency;
	public static volatile SingularAttribute<Recurrence, String> interval;
	public static volatile SingularAttribute<Recurrence, String> until;
	public static volatile SingularAttribute<Recurrence, String> endType;

}
