/*
 * Exposes the PatientDocumentMetaData entity for criteria queries: an Integer id, String
 * descriptive and link fields, an upload Date, and an uploader typed as User. Typed fields are
 * filled by the provider at bootstrap, and the String constants name the same attributes.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(PatientDocumentMetaData.class)
@SuppressWarnings("all")
public abstract class PatientDocumentMetaData_ {

	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String CATEGORY = "category";
	public static final String UPLOADED_BY = "uploadedBy";
	public static final String UPLOADED_ON = "uploadedOn";
	public static final String FILE_NAME = "fileName";
	public static final String PATIENT_GUID = "patientGuid";
	public static final String NOTE_GUID = "noteGuid";
	public static final String COMMENTS_GUID = "commentsGuid";

	public static volatile EntityType<PatientDocumentMetaData> class_;
	public static volatile SingularAttribute<PatientDocumentMetaData, Integer> id;
	public static volatile SingularAttribute<PatientDocumentMetaData, String> title;
	public static volatile SingularAttribute<PatientDocumentMetaData, String> category;
	/**
	 * uploadedBy is typed as User rather than a scalar, so a path through it reaches User's
	 * attributes, and filtering by uploader goes through that path.
	 */
	public static volatile SingularAttribute<PatientDocumentMetaData, User> uploadedBy;
	public static volatile SingularAttribute<PatientDocumentMetaData, Date> uploadedOn;
	public static volatile SingularAttribute<PatientDocumentMetaData, String> fileName;
	/**
	 * patientGuid, noteGuid and commentsGuid are plain Strings rather than associations. Matching
	 * them to other records is done by value comparison, not by join paths.
	 */
	public static volatile SingularAttribute<PatientDocumentMetaData, String> patientGuid;
	public static volatile SingularAttribute<PatientDocumentMetaData, String> noteGuid;
	public static volatile SingularAttribute<PatientDocumentMetaData, String> commentsGuid;

}
