/*
 * JPA static metamodel for FormSection, which adds nothing beyond AFObject_.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormSection.class)
public abstract class FormSection_ extends AFObject_ {
	public static volatile EntityType<FormSection> class_;
}
