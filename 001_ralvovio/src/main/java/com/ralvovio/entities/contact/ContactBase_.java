/*
 * Static JPA metamodel for ContactBase. The string constants give attribute names for string-based
 * queries, and the provider fills the volatile attribute fields when the persistence unit starts.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ContactBase.class)
public abstract class ContactBase_ {

	public static final String ID               = "id";
	public static final String ADDRESSES        = "addresses";
	public static final String DEPARTMENT       = "department";
	public static final String NAME_OF_ASSISTANT = "nameOfAssistant";
	public static final String NAME_OF_MANAGER  = "nameOfManager";
	public static final String NAME_OF_SPOUSE   = "nameOfSpouse";
	public static final String OFFICE           = "office";
	public static final String ORGANISATION     = "organisation";
	public static final String PROFESSION       = "profession";

	public static volatile EntityType<ContactBase>                class_;
	public static volatile SingularAttribute<ContactBase, Integer> id;
	/**
	 * A list attribute because addresses are an ordered collection of Address entities, unlike the
	 * single-valued fields around it.
	 */
	public static volatile ListAttribute<ContactBase, Address>     addresses;
	public static volatile SingularAttribute<ContactBase, String>  department;
	public static volatile SingularAttribute<ContactBase, String>  nameOfAssistant;
	public static volatile SingularAttribute<ContactBase, String>  nameOfManager;
	public static volatile SingularAttribute<ContactBase, String>  nameOfSpouse;
	public static volatile SingularAttribute<ContactBase, String>  office;
	public static volatile SingularAttribute<ContactBase, String>  organisation;
	public static volatile SingularAttribute<ContactBase, String>  profession;

}
