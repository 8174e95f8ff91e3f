/*
 * Exposes the attributes of the Pair entity for criteria queries: an Integer id, three String
 * values, and a String-constant name for each one for string-based access.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Pair.class)
@SuppressWarnings("all")
public abstract class Pair_ {

	public static final String ID = "id";
	public static final String FIRST = "first";
	public static final String SECOND = "second";
	public static final String FILTER_HOSPITAL_CODE = "filterHospitalCode";

	public static volatile EntityType<Pair> class_;
	public static volatile SingularAttribute<Pair, Integer> id;
	public static volatile SingularAttribute<Pair, String> first;
	public static volatile SingularAttribute<Pair, String> second;
	public static volatile SingularAttribute<Pair, String> filterHospitalCode;

}
