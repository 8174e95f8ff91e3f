/*
 * Static JPA metamodel for BaseMdtListAttendeeDetails. The persistence provider fills the volatile
 * fields with typed attribute handles when the persistence unit starts, so criteria queries can
 * refer to properties without string paths; the fields stay null before that.
 */
package com.ralvovio.entities.event.base;

import com.ralvovio.entities.User;
import com.ralvovio.entities.event.MdtList;

import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BaseMdtListAttendeeDetails.class)
public abstract class BaseMdtListAttendeeDetails_ {

	/**
	 * Each constant holds the Java property name derived from the getter, e.g.
	 * getMdtListAttendeeUse gives "mdtListAttendeeUse", not the column name.
	 */
	public static final String ID = "id";
	public static final String ATTENDEE = "attendee";
	public static final String MDT_LIST_ATTENDEE_TELEPHONE = "mdtListAttendeeTelephone";
	public static final String MDT_LIST_ATTENDEE_FAX = "mdtListAttendeeFax";
	public static final String MDT_LIST_ATTENDEE_LETTER = "mdtListAttendeeLetter";
	public static final String MDT_LIST_ATTENDEE_USE = "mdtListAttendeeUse";
	public static final String MDT_LIST = "mdtList";

	public static volatile MappedSuperclassType<BaseMdtListAttendeeDetails> class_;

	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, Integer> id;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, User> attendee;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, String> mdtListAttendeeTelephone;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, String> mdtListAttendeeFax;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, String> mdtListAttendeeLetter;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, String> mdtListAttendeeUse;
	public static volatile SingularAttribute<BaseMdtListAttendeeDetails, MdtList> mdtList;

}
