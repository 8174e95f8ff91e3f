/*
 * Static JPA metamodel for Attendee. The string constants give attribute names for string-based
 * paths, and the volatile static fields are filled in by the persistence provider when it starts,
 * for type-safe Criteria queries. Each constant must match a property name taken from the entity's
 * getters.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel of the Attendee entity.
 */
@StaticMetamodel(value = Attendee.class)
public abstract class Attendee_ {

	/**
	 * List of attribute names/type.
	 */
	public static final String ID = "id";
	public static final String ADDRESS = "address";
	public static final String FAX = "fax";
	public static final String TELEPHONE = "telephone";
	public static final String INVITE_METHOD = "inviteMethod";
	public static final String LETTER = "letter";
	public static final String ATTENDED_MEETING = "attendedMeeting";
	public static final String USER = "user";

	/**
	 * Null until the provider has built the metamodel, so these fields must not be used in static
	 * initialisers that run earlier.
	 */
	public static volatile EntityType<Attendee> class_;
	public static volatile SingularAttribute<Attendee, Integer> id;
	public static volatile SingularAttribute<Attendee, String> address;
	public static volatile SingularAttribute<Attendee, String> fax;
	public static volatile SingularAttribute<Attendee, String> telephone;
	public static volatile SingularAttribute<Attendee, String> inviteMethod;
	public static volatile SingularAttribute<Attendee, String> letter;
	public static volatile SingularAttribute<Attendee, Boolean> attendedMeeting;
	public static volatile SingularAttribute<Attendee, User> user;

}
