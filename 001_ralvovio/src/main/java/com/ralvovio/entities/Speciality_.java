/*
 * JPA static metamodel for Speciality, giving id, an Integer specialityCode and a String
 * specialityDescription for criteria queries by name or by typed attribute.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Speciality.class)
public abstract class Speciality_ {

	public static final String ID = "id";

	public static final String SPECIALITY_CODE = "specialityCode";

	public static final String SPECIALITY_DESCRIPTION = "specialityDescription";

	/**
	 * Set by the provider at startup.
	 */
	public static volatile EntityType<Speciality> class_;

	public static volatile SingularAttribute<Speciality, Integer> id;

	public static volatile SingularAttribute<Speciality, Integer> specialityCode;

	public static volatile SingularAttribute<Speciality, String> specialityDescription;

}
