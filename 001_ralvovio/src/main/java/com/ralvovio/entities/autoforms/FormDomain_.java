/*
 * Static metamodel for FormDomain; it declares no attributes beyond those inherited from
 * AFObject_.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormDomain.class)
public abstract class FormDomain_ extends AFObject_ {

	public static volatile EntityType<FormDomain> class_;

}
