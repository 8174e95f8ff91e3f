/*
 * Static JPA metamodel for the Frequency entity, giving both string-based and typed handles to its
 * attributes for Criteria queries and joins. The String constants serve string lookups such as
 * root.get(name). The volatile static attribute fields are filled in by the persistence provider
 * when the persistence unit starts, so they are null before that. Each constant and its matching
 * field must carry exactly the attribute name used on Frequency, or the lookup fails when the
 * query is built.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * @function This is static meta model class used for provide an access to Entity
 * 			 class for on Join Query
 * 
 */

@StaticMetamodel(com.ralvovio.entities.Frequency.class)
public abstract class Frequency_ {

	public static final String ACTIVITY_REPORT_FREQUENCY_ID  = "activityReportFrequencyId";
	public static final String PREFERRED_DAY 				 = "preferredDay";
	public static final String PREFERRED_HOUR 				 = "preferredHour";
	public static final String PREFERRED_MINUTES 			 = "preferredMinutes";
	public static final String PREFERRED_DURATION 			 = "preferredDuration";
	/**
	 * The value is the literal "user_id", spelled exactly as the attribute field below and not
	 * turned into camel case like the other constants.
	 */
	public static final String USER_ID 						 = "user_id";
	public static final String ACTIVITY_REPORT_NAME 		 = "activityReportName";
	/**
	 * A double underscore in a constant name stands for the single underscore in the attribute
	 * name, so PREFERRED__SUN_DAY resolves to "preferred_SunDay".
	 */
	public static final String PREFERRED__EVERY_DAY 		 = "preferred_EveryDay";
	public static final String PREFERRED__SUN_DAY 			 = "preferred_SunDay";
	public static final String PREFERRED__MON_DAY 			 = "preferred_MonDay";
	public static final String PREFERRED__TUES_DAY 			 = "preferred_TuesDay";
	public static final String PREFERRED__WENDS_DAY 		 = "preferred_WendsDay";
	public static final String PREFERRED__THURS_DAY 		 = "preferred_ThursDay";
	public static final String PREFERRED__FRI_DAY 			 = "preferred_FriDay";
	public static final String PREFERRED__SATUR_DAY 		 = "preferred_SaturDay";
	
	public static volatile EntityType<Frequency> class_;
	
	public static volatile SingularAttribute<Frequency, Integer> activityReportFrequencyId; 
	public static volatile SingularAttribute<Frequency, String> preferredDay;
	public static volatile SingularAttribute<Frequency, Integer> preferredHour;
	public static volatile SingularAttribute<Frequency, Integer> preferredMinutes;
	public static volatile SingularAttribute<Frequency, Integer> preferredDuration;
	public static volatile SingularAttribute<Frequency, Integer> user_id;
	public static volatile SingularAttribute<Frequency, String> activityReportName;
	/**
	 * There is one Boolean flag per weekday plus preferred_EveryDay, and the declared Boolean type
	 * makes Criteria paths built from these fields boolean-typed.
	 */
	public static volatile SingularAttribute<Frequency, Boolean> preferred_EveryDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_SunDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_MonDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_TuesDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_WendsDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_ThursDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_FriDay;
	public static volatile SingularAttribute<Frequency, Boolean> preferred_SaturDay;
	
	

}
