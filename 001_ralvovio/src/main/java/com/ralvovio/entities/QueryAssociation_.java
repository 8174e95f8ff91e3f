/*
 * Static JPA metamodel for QueryAssociation, covering only its stored properties. The provider
 * fills the volatile attribute fields at startup for typed criteria queries. Each String constant
 * holds the same property name for string-based lookups.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(QueryAssociation.class)
public abstract class QueryAssociation_ {
	public static final String RECORD_NUM="recordNum";
	public static final String TEMPLATE_NAME="template_name";
	public static final String QUERY_NAME="query_name";
	public static final String CREATION_DATE="creation_date";
	public static final String QUERY_ID="query_id";
	
	public static volatile EntityType<QueryAssociation> class_;
	public static volatile SingularAttribute<QueryAssociation,Integer> recordNum;
	public static volatile SingularAttribute<QueryAssociation,String> template_name;
	public static volatile SingularAttribute<QueryAssociation,String> query_name;
	public static volatile SingularAttribute<QueryAssociation,Date> creation_date;
	public static volatile SingularAttribute<QueryAssociation,Integer> query_id;	
}
