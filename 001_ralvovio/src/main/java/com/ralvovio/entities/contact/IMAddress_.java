/*
 * Static JPA metamodel for IMAddress, inheriting every attribute from Address_ and adding none.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(IMAddress.class)
public abstract class IMAddress_ extends Address_ {

	public static volatile EntityType<IMAddress> class_;

}
