/*
 * Static JPA metamodel for UserSpeciality, exposing its id, userId and specialityId as typed
 * attributes and string names for criteria queries.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserSpeciality.class)
public abstract class UserSpeciality_ {
	
	public static final String ID = "id";
	public static final String USER_ID = "userId";
	public static final String SPECIALITY_ID = "specialityId";
	
	public static volatile EntityType<UserSpeciality> class_;
	
	public static volatile SingularAttribute<UserSpeciality, Integer> id;
	/**
	 * userId and specialityId are plain Integer attributes here, not entity associations.
	 */
	public static volatile SingularAttribute<UserSpeciality, Integer> userId;
	public static volatile SingularAttribute<UserSpeciality, Integer> specialityId;
}
