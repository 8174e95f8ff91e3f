/*
 * Static JPA metamodel for FormGroup, adding only its entity type to AFObject_.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormGroup.class)
public abstract class FormGroup_ extends AFObject_ {
	
	public static volatile EntityType<FormGroup> class_;
}
