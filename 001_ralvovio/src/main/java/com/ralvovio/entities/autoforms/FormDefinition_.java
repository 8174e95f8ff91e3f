/*
 * Static Jakarta Persistence metamodel for FormDefinition, listing its own settings on top of the
 * attributes inherited from AFObject_. The persistence provider assigns the volatile fields at
 * startup; the string constants hold the same attribute names for criteria queries or paths built
 * from strings.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormDefinition.class)
public abstract class FormDefinition_ extends AFObject_ {

	public static volatile SingularAttribute<FormDefinition, String> primaryKeyField;
	public static volatile SingularAttribute<FormDefinition, Integer> liveStatus;
	public static volatile SingularAttribute<FormDefinition, String> owner;
	public static volatile SingularAttribute<FormDefinition, String> expression;
	public static volatile SingularAttribute<FormDefinition, Boolean> showNotes;
	public static volatile SingularAttribute<FormDefinition, Boolean> allowNotesAttachment;
	public static volatile SingularAttribute<FormDefinition, Boolean> allowNotification;
	public static volatile SingularAttribute<FormDefinition, String> notifingUsers;
	
	/**
	 * Each constant must stay equal to its property name in FormDefinition, or name-based queries
	 * will miss the attribute.
	 */
	public static final String PRIMARY_KEY_FIELD = "primaryKeyField";
	public static final String LIVE_STATUS = "liveStatus";
	public static final String OWNER = "owner";
	public static final String EXPRESSION = "expression";
	public static final String SHOW_NOTES = "showNotes";
	public static final String ALLOW_NOTES_ATTACHMENT = "allowNotesAttachment";
	public static final String ALLOW_NOTIFICATION = "allowNotification";
	public static final String NOTIFING_USERS = "notifingUsers";
	
	public static volatile EntityType<FormDefinition> class_;

}
