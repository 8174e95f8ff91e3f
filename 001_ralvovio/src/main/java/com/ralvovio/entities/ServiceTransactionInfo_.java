/*
 * JPA static metamodel for ServiceTransactionInfo. It holds the user as a singular User attribute,
 * so criteria queries can join to the User entity or compare against it directly.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ServiceTransactionInfo.class)
public abstract class ServiceTransactionInfo_ {

	public static final String ID = "id";

	public static final String SESSION_KEY = "sessionKey";

	public static final String CREATED_DATE = "createdDate";

	public static final String USER = "user";

	/**
	 * Filled by the provider at startup and null before then.
	 */
	public static volatile EntityType<ServiceTransactionInfo> class_;

	public static volatile SingularAttribute<ServiceTransactionInfo, Integer> id;

	public static volatile SingularAttribute<ServiceTransactionInfo, String> sessionKey;

	public static volatile SingularAttribute<ServiceTransactionInfo, Date> createdDate;

	public static volatile SingularAttribute<ServiceTransactionInfo, User> user;

}
