/*
 * Static JPA metamodel for Address. The subclasses' metamodels extend it and add no attributes of
 * their own. The provider fills the volatile fields when the persistence unit starts.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Address.class)
public abstract class Address_ {

	public static final String ID    = "id";
	public static final String TYPE  = "type";
	public static final String VALUE = "value";

	public static volatile EntityType<Address>                class_;
	public static volatile SingularAttribute<Address, Integer> id;
	public static volatile SingularAttribute<Address, String>  type;
	public static volatile SingularAttribute<Address, String>  value;

}
