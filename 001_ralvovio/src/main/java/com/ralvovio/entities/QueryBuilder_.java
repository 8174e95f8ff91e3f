/*
 * Static JPA metamodel for QueryBuilder, covering only its persistent properties for criteria
 * queries. The provider assigns the volatile attribute fields at startup, and each String constant
 * holds the matching property name.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(QueryBuilder.class)
public abstract class QueryBuilder_ {
	public static final String ID="id";
	public static final String DESCRIPTION = "description";
	public static final String FORM_NAME = "formName";
	public static final String MATCHES = "matches";
	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String OWNER = "owner";
	/**
	 * The value is the property name derived from getRecords_Filter, single underscore included,
	 * and string-based criteria must use it exactly.
	 */
	public static final String RECORDS__FILTER = "records_Filter";
	public static final String PATIENTS__FILTER = "patients_Filter";
	public static final String HEADER__FILTER = "header_Filter";
	public static final String GROUPING_CODES = "groupingCodes";
	
	
	public static volatile EntityType<QueryBuilder> class_;
	public static volatile SingularAttribute<QueryBuilder,Integer> id;
	public static volatile SingularAttribute<QueryBuilder,String> description;
	public static volatile SingularAttribute<QueryBuilder,String> formName;
	/**
	 * A list attribute because matches is an ordered one-to-many. groupingCodes below is a map
	 * attribute backed by its element collection table.
	 */
	public static volatile ListAttribute<QueryBuilder,QueryFieldMatch> matches;
	public static volatile SingularAttribute<QueryBuilder,Date> creationDate;
	public static volatile SingularAttribute<QueryBuilder,Date> modifiedDate;
	public static volatile SingularAttribute<QueryBuilder, User> owner;
	public static volatile SingularAttribute<QueryBuilder,String> records_Filter;
	public static volatile SingularAttribute<QueryBuilder,String> patients_Filter;
	public static volatile SingularAttribute<QueryBuilder,String> header_Filter;
	public static volatile MapAttribute<QueryBuilder, String, String> groupingCodes;
	
}
