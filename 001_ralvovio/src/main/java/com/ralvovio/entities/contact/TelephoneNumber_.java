/*
 * Static JPA metamodel for TelephoneNumber, inheriting every attribute from Address_ and adding
 * none.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(TelephoneNumber.class)
public abstract class TelephoneNumber_ extends Address_ {

	public static volatile EntityType<TelephoneNumber> class_;
}
