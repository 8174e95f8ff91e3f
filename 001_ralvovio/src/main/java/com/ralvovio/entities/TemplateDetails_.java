/*
 * Static JPA metamodel for TemplateDetails, used to build type-safe criteria queries. The volatile
 * attribute fields are filled in by the persistence provider at startup, and the string constants
 * name the same attributes for string-based lookups.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.ArrayList;

@StaticMetamodel(TemplateDetails.class)
public abstract class TemplateDetails_ {

	/**
	 * Names the Java attribute "id", not the query_id column it maps to.
	 */
	public static final String ID = "id";

	public static final String TEMPLATE_NAME = "templateName";
	public static final String QUERY_NAME = "queryName";
	public static final String TEMPLATE_DETAILS = "templateDetails";


	public static volatile EntityType<TemplateDetails> class_;
	
	public static volatile SingularAttribute<TemplateDetails, Integer> id;
	public static volatile SingularAttribute<TemplateDetails, String> templateName;
	public static volatile SingularAttribute<TemplateDetails, String> queryName;
	public static volatile SingularAttribute<TemplateDetails, ArrayList<TemplateDetails>>templateDetails;
	
}
