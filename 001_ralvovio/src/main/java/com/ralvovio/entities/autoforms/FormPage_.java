/*
 * JPA static metamodel for FormPage, which adds sectionsPerRow to the attributes of AFObject_.
 * SECTIONS_PER_ROW gives that attribute's name as a string.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormPage.class)
public abstract class FormPage_ extends AFObject_ {
	public static volatile EntityType<FormPage> class_;
	public static volatile SingularAttribute<FormPage, Integer> sectionsPerRow;
	
	public static final String SECTIONS_PER_ROW = "sectionsPerRow";
}
