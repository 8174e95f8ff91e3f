/*
 * JPA static metamodel for RequestLoginAccountInfo, giving the names and typed attributes of its
 * id, token, createdDate, isUrlUsed and email properties for criteria queries; the provider fills
 * the volatile fields at startup.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(RequestLoginAccountInfo.class)
public abstract class RequestLoginAccountInfo_ {

	public static final String ID = "id";

	public static final String TOKEN = "token";

	public static final String CREATED_DATE = "createdDate";

	public static final String IS_URL_USED = "isUrlUsed";

	public static final String EMAIL = "email";

	/**
	 * Null until that initialization has run.
	 */
	public static volatile EntityType<RequestLoginAccountInfo> class_;

	public static volatile SingularAttribute<RequestLoginAccountInfo, Integer> id;

	public static volatile SingularAttribute<RequestLoginAccountInfo, String> token;

	public static volatile SingularAttribute<RequestLoginAccountInfo, Date> createdDate;

	public static volatile SingularAttribute<RequestLoginAccountInfo, Boolean> isUrlUsed;

	public static volatile SingularAttribute<RequestLoginAccountInfo, String> email;

}
