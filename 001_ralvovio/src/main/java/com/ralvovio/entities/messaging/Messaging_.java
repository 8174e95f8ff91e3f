/*
 * Gives JPA Criteria queries typed handles for the attributes of Messaging, with matching string
 * names. The provider fills the handles at startup.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Messaging.class)
public abstract class Messaging_ {

	public static final String MESSAGING_ID = "messagingId";
	public static final String MESSAGING_DESCRIPTION = "messagingDescription";
	public static final String MESSAGING_KEY = "messagingKey";
	public static final String ACTIVE = "active";

	public static volatile EntityType<Messaging> class_;

	public static volatile SingularAttribute<Messaging, Integer> messagingId;
	public static volatile SingularAttribute<Messaging, String> messagingDescription;
	public static volatile SingularAttribute<Messaging, String> messagingKey;
	/**
	 * The entity holds a primitive boolean, but the metamodel uses Boolean. Predicates such as
	 * cb.isTrue(root.get(active)) select the active rows.
	 */
	public static volatile SingularAttribute<Messaging, Boolean> active;

}
