/*
 * JPA static metamodel for ResetPasswordInfo, used to build criteria queries by typed attribute or
 * by name. It holds the user as a plain Integer userId attribute, not as a relation to User.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ResetPasswordInfo.class)
public abstract class ResetPasswordInfo_ {

	public static final String ID = "id";

	public static final String TOKEN = "token";

	public static final String USER_ID = "userId";

	public static final String CREATED_DATE = "createdDate";

	public static final String IS_PASSWORD_UPDATED = "isPasswordUpdated";

	public static final String IS_URL_USED = "isUrlUsed";

	/**
	 * The provider sets these at startup, and every field is null before then.
	 */
	public static volatile EntityType<ResetPasswordInfo> class_;

	public static volatile SingularAttribute<ResetPasswordInfo, Integer> id;

	public static volatile SingularAttribute<ResetPasswordInfo, String> token;

	public static volatile SingularAttribute<ResetPasswordInfo, Integer> userId;

	public static volatile SingularAttribute<ResetPasswordInfo, Date> createdDate;

	public static volatile SingularAttribute<ResetPasswordInfo, Boolean> isPasswordUpdated;

	public static volatile SingularAttribute<ResetPasswordInfo, Boolean> isUrlUsed;
}
