/*
 * Static JPA metamodel for MeetingSchedule, used by criteria queries to refer to its persistent
 * attributes with their types. The provider fills the volatile fields at startup. The String
 * constants give the same names as plain text. The transient form fields of the entity have no
 * entry because they are not mapped.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.reports.PatientSummary;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MeetingSchedule.class)
public abstract class MeetingSchedule_ {

	/**
	 * Names must match the entity's property names, which come from its getters, for example
	 * "location" for getLocation, not the column name "meeting_location".
	 */
	public static final String ID = "id";
	public static final String SPECIALITY = "speciality";
	public static final String DAY_OF_WEEK = "dayOfWeek";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String SPECIALITY_DESCRIPTION = "specialityDescription";
	public static final String LOCATION = "location";
	public static final String FORM_PATH = "formPath";
	public static final String PATIENT_SUMMARY = "patientSummary";
	public static final String ATTENDEES = "attendees";
	public static final String HOSPITAL = "hospital";
	public static final String VIRTUAL_MEETING = "virtualMeeting";
	
	/**
	 * Null until the persistence unit is initialised.
	 */
	public static volatile EntityType<MeetingSchedule> class_;
	public static volatile SingularAttribute<MeetingSchedule, Integer> id;
	public static volatile SingularAttribute<MeetingSchedule, String> speciality;
	public static volatile SingularAttribute<MeetingSchedule, String> dayOfWeek;
	public static volatile SingularAttribute<MeetingSchedule, String> startTime;
	public static volatile SingularAttribute<MeetingSchedule, String> endTime;
	public static volatile SingularAttribute<MeetingSchedule, String> specialityDescription;
	public static volatile SingularAttribute<MeetingSchedule, String> location;
	public static volatile SingularAttribute<MeetingSchedule, String> formPath;
	public static volatile SingularAttribute<MeetingSchedule, PatientSummary> patientSummary;
	/**
	 * A list attribute matching the ordered many-to-many of users, so joins on it yield User.
	 */
	public static volatile ListAttribute<MeetingSchedule, User> attendees;
	/**
	 * Typed to Hospitals, so a join or path through it reaches that entity's attributes.
	 */
	public static volatile SingularAttribute<MeetingSchedule, Hospitals> hospital;
	public static volatile SingularAttribute<MeetingSchedule, Boolean> virtualMeeting;
	
}
