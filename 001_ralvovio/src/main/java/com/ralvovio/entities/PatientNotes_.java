/*
 * Exposes the PatientNotes entity for criteria queries: an Integer id, the note text, an Integer
 * noteType and an Integer patientId. The last two are plain values, so filtering by patient or
 * type means comparing numbers rather than following an association.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PatientNotes.class)
@SuppressWarnings("all")
public abstract class PatientNotes_ {

	public static final String ID = "id";
	public static final String NOTES = "notes";
	public static final String NOTE_TYPE = "noteType";
	public static final String PATIENT_ID = "patientId";

	public static volatile EntityType<PatientNotes> class_;
	public static volatile SingularAttribute<PatientNotes, Integer> id;
	public static volatile SingularAttribute<PatientNotes, String> notes;
	public static volatile SingularAttribute<PatientNotes, Integer> noteType;
	public static volatile SingularAttribute<PatientNotes, Integer> patientId;

}
