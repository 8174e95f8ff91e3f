/*
 * Static JPA metamodel for EMailAddress, inheriting every attribute from Address_ and adding none.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EMailAddress.class)
public abstract class EMailAddress_ extends Address_ {

	public static volatile EntityType<EMailAddress> class_;

}
