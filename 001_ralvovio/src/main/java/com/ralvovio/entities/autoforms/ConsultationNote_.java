/*
 * Static Jakarta Persistence metamodel for ConsultationNote, adding the care spell and lock
 * attributes to those inherited from FormInstance_; the provider fills the volatile fields when it
 * starts, and the string constants let criteria queries name the same attributes by text.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ConsultationNote.class)
public abstract class ConsultationNote_ extends FormInstance_ {

	public static volatile SingularAttribute<ConsultationNote, Integer> careSpellId;
	public static volatile SingularAttribute<ConsultationNote, Boolean> locked;
	public static volatile SingularAttribute<ConsultationNote, String> lockedBy;
	public static volatile SingularAttribute<ConsultationNote, Date> lockedSince;

	public static final String CARE_SPELL_ID = "careSpellId";
	public static final String LOCKED = "locked";
	public static final String LOCKED_BY = "lockedBy";
	public static final String LOCKED_SINCE = "lockedSince";

	public static volatile EntityType<ConsultationNote> class_;

}
