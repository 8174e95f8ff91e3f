/*
 * Static JPA metamodel for the Comments entity: typed attribute handles for criteria queries,
 * paired with string constants holding the same property names. The persistence provider fills the
 * volatile fields when the persistence unit starts, so code that reads them earlier sees null.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(Comments.class)
public 	 abstract class Comments_ {
	/**
	 * Use these names where an API takes a property name as a string. They must stay equal to the
	 * entity's property names, or lookups by name fail.
	 */
	public static final String COMMENTS_ID = "commentsId";
	public static final String COMMENT = "comment";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	public static final String HOSPITAL_CODE = "hospitalCode";
	public static final String DATE_OF_COMMENT = "dateOfComment";
	public static final String PATIENT_ID = "patientId";
	public static final String PAGE_NAME = "pageName";
	public static final String CONSULTATION_NOTE_ID = "consultationNoteId";
	public static final String ATTACHED_NOTES = "attachedNotes";
	public static final String GUID = "guid";
	public static final String FORM_PAGE_INDEX = "formPageIndex";
	public static final String NOTIFYING_USERS = "notifyingUsers";
	
	/**
	 * Every attribute here is singular, so patientId, userId and consultationNoteId are plain
	 * Integer values on a comment rather than entity relations to join through.
	 */
	public static volatile EntityType<Comments> class_;
	public static volatile SingularAttribute<Comments, Integer> commentsId;
	public static volatile SingularAttribute<Comments, String> comment;
	public static volatile SingularAttribute<Comments, Integer> userId;
	public static volatile SingularAttribute<Comments, String> userName;
	public static volatile SingularAttribute<Comments, String> hospitalCode;
	public static volatile SingularAttribute<Comments,  Date> dateOfComment;
	public static volatile SingularAttribute<Comments,  Integer> patientId;
	public static volatile SingularAttribute<Comments,  String> pageName;
	public static volatile SingularAttribute<Comments,  Integer> consultationNoteId;
	public static volatile SingularAttribute<Comments,  String> attachedNotes;
	public static volatile SingularAttribute<Comments,  String> guid;
	public static volatile SingularAttribute<Comments,  Integer> formPageIndex;
	public static volatile SingularAttribute<Comments,  String> notifyingUsers;

}
