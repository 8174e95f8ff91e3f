/*
 * Gives JPA Criteria queries typed handles for the attributes of Notification, with matching
 * string names. Collection attributes are modelled as ListAttribute, and the provider fills every
 * handle at startup.
 */
package com.ralvovio.entities.messaging;

import com.ralvovio.entities.FieldMatch;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(Notification.class)
public abstract class Notification_ {

	public static final String ID = "id";

	public static final String DESCRIPTION = "description";
	public static final String FORM_NAME = "formName";

	public static final String MATCHES = "matches";

	public static final String MESSAGE = "message";

	public static final String METHODS = "methods";

	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFIED_DATE = "modifiedDate";

	public static final String PATIENT_SUMMARY_ID = "patientSummaryId";

	public static volatile EntityType<Notification> class_;

	public static volatile SingularAttribute<Notification, Integer> id;

	public static volatile SingularAttribute<Notification, String> description;
	public static volatile SingularAttribute<Notification, String> formName;

	/**
	 * Because matches is a ListAttribute, root.join(matches) yields a ListJoin whose index()
	 * exposes the stored child_index position.
	 */
	public static volatile ListAttribute<Notification, FieldMatch> matches;

	/**
	 * message is entity-typed, so a query can join into SimpleEMailMessage and filter on its
	 * subject or body.
	 */
	public static volatile SingularAttribute<Notification, SimpleEMailMessage> message;

	/**
	 * methods is a ListAttribute too, so the element order stored in child_index can be queried
	 * through a ListJoin.
	 */
	public static volatile ListAttribute<Notification, NotificationMethod> methods;

	public static volatile SingularAttribute<Notification, Date> creationDate;
	public static volatile SingularAttribute<Notification, Date> modifiedDate;

	public static volatile SingularAttribute<Notification, Integer> patientSummaryId;

}
