/*
 * Static JPA metamodel for NamedList, giving criteria queries typed references to its mapped
 * properties. The provider fills the volatile fields at startup, and the constants hold the names
 * as plain strings.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(NamedList.class)
public abstract class NamedList_ {

	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String PAIRS = "pairs";
	public static final String DOMAIN = "domain";
	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	
	public static volatile EntityType<NamedList> class_;
	public static volatile SingularAttribute<NamedList, Integer> id;
	public static volatile SingularAttribute<NamedList, String> name;
	/**
	 * A list attribute matching the ordered one-to-many, so a join through pairs yields Pair.
	 */
	public static volatile ListAttribute<NamedList, Pair> pairs;
	public static volatile SingularAttribute<NamedList, String> domain;
	public static volatile SingularAttribute<NamedList, Date> creationDate;
	public static volatile SingularAttribute<NamedList, Date> modifiedDate;
}
