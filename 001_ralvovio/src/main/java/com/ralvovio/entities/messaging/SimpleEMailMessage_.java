/*
 * Extends the parent metamodel, so the inherited id is reached through NotificationMessage_.id
 * while body and subject are added here. The provider fills these handles at startup.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SimpleEMailMessage.class)
public abstract class SimpleEMailMessage_ extends com.ralvovio.entities.messaging.NotificationMessage_ {

	public static final String BODY = "body";
	public static final String SUBJECT = "subject";

	/**
	 * This class_ hides the parent's field of the same name and is typed with the subclass entity.
	 */
	public static volatile EntityType<SimpleEMailMessage> class_;

	public static volatile SingularAttribute<SimpleEMailMessage, String> body;
	public static volatile SingularAttribute<SimpleEMailMessage, String> subject;

}
