/*
 * Static JPA metamodel for PostalAddress, inheriting every attribute from Address_ and adding
 * none.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PostalAddress.class)
public abstract class PostalAddress_ extends Address_ {

	public static volatile EntityType<PostalAddress> class_;

}
