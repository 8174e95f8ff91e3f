/*
 * Static JPA metamodel for QueryFieldMatch. The string constants give each mapped attribute's
 * property name for criteria queries written by name. The provider fills the volatile attribute
 * fields when the persistence unit starts, which gives type-safe paths. op and output are typed
 * Integer to match their int getters.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(QueryFieldMatch.class)
public abstract class QueryFieldMatch_ {

	public static final String ID = "id";
	public static final String OUTPUT = "output";
	public static final String FIELD_NAME = "fieldName";
	public static final String OP = "op";
	public static final String VALUE = "value";
	public static final String FIELD_PARENT_NAME = "fieldParentName";
	public static final String INNER_LOGICAL_OPR = "innerLogicalOpr";
	public static final String OUTER_LOGICAL_OPR = "outerLogicalOpr";
	public static final String SORT_BY_ORDER = "sortByOrder";
	/**
	 * Null until the provider populates the metamodel.
	 */
	public static volatile EntityType<QueryFieldMatch> class_;
	public static volatile SingularAttribute<QueryFieldMatch, Integer> id;
	public static volatile SingularAttribute<QueryFieldMatch, Integer> output;
	public static volatile SingularAttribute<QueryFieldMatch, String> fieldName;
	public static volatile SingularAttribute<QueryFieldMatch, Integer> op;
	public static volatile SingularAttribute<QueryFieldMatch, String> value;
	public static volatile SingularAttribute<QueryFieldMatch, String> fieldParentName;
	public static volatile SingularAttribute<QueryFieldMatch, String> innerLogicalOpr;
	public static volatile SingularAttribute<QueryFieldMatch, String> outerLogicalOpr;
	public static volatile SingularAttribute<QueryFieldMatch, String> sortByOrder;
}
