/*
 * Gives JPA Criteria queries typed handles for the attributes of InboxMessages, with matching
 * string names. The provider fills the handles at startup.
 */
package com.ralvovio.entities.messaging;

import com.ralvovio.entities.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(InboxMessages.class)
public abstract class InboxMessages_ {

	public static final String MESSAGE_ID = "messageId";
	public static final String MESSAGE_SUBJECT = "messageSubject";
	public static final String MESSAGE_CONTENT = "messageContent";
	public static final String ACKNOWLEDGED = "acknowledged";
	public static final String CREATEDATE = "createdate";
	public static final String USER = "user";

	public static volatile EntityType<InboxMessages> class_;

	public static volatile SingularAttribute<InboxMessages, Integer> messageId;
	public static volatile SingularAttribute<InboxMessages, String> messageSubject;
	public static volatile SingularAttribute<InboxMessages, String> messageContent;
	/**
	 * acknowledged is a Boolean, so a query for unacknowledged messages can use cb.isFalse on this
	 * path.
	 */
	public static volatile SingularAttribute<InboxMessages, Boolean> acknowledged;
	public static volatile SingularAttribute<InboxMessages, Date> createdate;
	/**
	 * user is typed with the User entity, so listing one user's inbox means joining or comparing
	 * through this attribute.
	 */
	public static volatile SingularAttribute<InboxMessages, User> user;

}
