/*
 * Static JPA metamodel for Hospitals, used to build Criteria queries and joins; the provider
 * assigns the volatile fields when the persistence unit starts. Only persistent properties appear
 * here. The @Transient referral and action counters have neither constants nor attributes, so they
 * cannot be used in queries.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

/**
 * @function This is static meta model class used for provide an access to Entity
 * 			 class for on Join Query
 * 
 */

@StaticMetamodel(com.ralvovio.entities.Hospitals.class)
public abstract class Hospitals_ {

	public static final String ID 					 		 = "id";
	public static final String HOSPITAL_NAME 				 = "hospitalName";
	public static final String HOSPITAL_CODE 				 = "hospitalCode";
	public static final String HOSPITAL_DESC 				 = "hospitalDesc";
	public static final String CENTRAL_HUB 					 = "centralHub";
	public static final String VIRTUAL_HOSPITAL 			 = "virtualHospital";
	public static final String MEETING_LOCATIONS 			 = "meetingLocations";
	public static final String CREATION_DATE 				 = "creationDate";
	public static final String MODIFIED_DATE 				 = "modifiedDate";
	
	/**
	 * These name the connection properties and must match the getter-derived property names in
	 * Hospitals exactly.
	 */
	public static final String DESTINATION_URL				 = "destinationUrl";
	public static final String PASSWORD				 		 = "password";
	public static final String HOST_NAME				 = "hostName";
	public static final String QUEUE_NAME				 = "queueName";
	
	public static volatile EntityType<Hospitals> class_;
	
	public static volatile SingularAttribute<Hospitals, Integer> id; 	
	public static volatile SingularAttribute<Hospitals, String> hospitalName;
	public static volatile SingularAttribute<Hospitals, String> hospitalCode;
	public static volatile SingularAttribute<Hospitals, String> hospitalDesc;
	/**
	 * The boxed Boolean type stands for the primitive boolean properties of Hospitals, since the
	 * metamodel uses the boxed type.
	 */
	public static volatile SingularAttribute<Hospitals, Boolean> centralHub;
	public static volatile SingularAttribute<Hospitals, Boolean> virtualHospital;
	/**
	 * This is a ListAttribute rather than a SingularAttribute because meetingLocations is an
	 * element collection. Querying by a location needs a join on it, which reads the
	 * Meeting_Locations table.
	 */
	public static volatile ListAttribute<Hospitals, String> meetingLocations;
	public static volatile SingularAttribute<Hospitals, Date> creationDate;
	public static volatile SingularAttribute<Hospitals, Date> modifiedDate;
	
	public static volatile SingularAttribute<Hospitals, String> destinationUrl;
	public static volatile SingularAttribute<Hospitals, String> password;
	public static volatile SingularAttribute<Hospitals, String> hostName;
	public static volatile SingularAttribute<Hospitals, String> queueName;

}
