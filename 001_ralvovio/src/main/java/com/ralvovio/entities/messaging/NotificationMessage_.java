/*
 * Gives JPA Criteria queries a typed handle and a string name for the id of NotificationMessage.
 * Subclass metamodels extend it.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NotificationMessage.class)
public abstract class NotificationMessage_ {

	public static final String ID = "id";

	public static volatile EntityType<NotificationMessage> class_;

	public static volatile SingularAttribute<NotificationMessage, Integer> id;

}
