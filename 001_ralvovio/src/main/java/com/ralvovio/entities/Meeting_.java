/*
 * Static JPA metamodel for the Meeting entity, giving criteria queries type-checked references to
 * its attributes. The persistence provider fills each volatile field when the persistence unit
 * starts, and they are null before that. The String constants repeat the attribute names for code
 * that needs them as text.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.event.Attendee;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(Meeting.class)
public abstract class Meeting_ {

	/**
	 * Each constant matches its field name exactly. Renaming an entity property needs both updated
	 * together.
	 */
	public static final String ID = "id";
	public static final String TUMOUR_GROUP = "tumourGroup";
	public static final String DATE = "date";
	public static final String NOTES = "notes";
	public static final String ITEMS = "items";
	public static final String TITLE = "title";
	public static final String ATTENDEES = "attendees";
	public static final String END_DATE = "endDate";
	public static final String SUMMARY_ID = "summaryId";
	public static final String LOCATION = "location";
	public static final String ORGANISER_EMAIL_ADDRESS = "organiserEmailAddress";
	public static final String EMAIL_SUMMARY_ID = "emailSummaryId";
	public static final String LOCKED = "locked";
	public static final String VIRTUAL_MEETING = "virtualMeeting";
	public static final String FORM_PATH = "formPath";
	public static final String HOSPITAL = "hospital";
	public static final String GUID = "guid";
	
	/**
	 * Refers to the entity type itself, for example as a query root.
	 */
	public static volatile EntityType<Meeting> class_;
	public static volatile SingularAttribute<Meeting, Integer> id;
	public static volatile SingularAttribute<Meeting, String> tumourGroup;
	/**
	 * date and endDate are java.util.Date, so comparisons in criteria queries work on the stored
	 * timestamp.
	 */
	public static volatile SingularAttribute<Meeting, Date> date;
	public static volatile SingularAttribute<Meeting, String> notes;
	/**
	 * Ordered list of the meeting's items. Its element type is MeetingItem, whose own metamodel is
	 * MeetingItem_.
	 */
	public static volatile ListAttribute<Meeting, MeetingItem> items;
	public static volatile SingularAttribute<Meeting, String> title;
	/**
	 * A set of Attendee from the event package, not the User type used by MeetingSchedule
	 * attendees.
	 */
	public static volatile SetAttribute<Meeting, Attendee> attendees;
	public static volatile SingularAttribute<Meeting, Date> endDate;
	public static volatile SingularAttribute<Meeting, Integer> summaryId;
	public static volatile SingularAttribute<Meeting, String> location;
	public static volatile SingularAttribute<Meeting, String> organiserEmailAddress;
	public static volatile SingularAttribute<Meeting, Integer> emailSummaryId;
	/**
	 * Boxed Boolean attributes, so a query can find rows where the value is null as well as true
	 * or false.
	 */
	public static volatile SingularAttribute<Meeting, Boolean> locked;
	public static volatile SingularAttribute<Meeting, Boolean> virtualMeeting;
	public static volatile SingularAttribute<Meeting, String> formPath;
	public static volatile SingularAttribute<Meeting, Hospitals> hospital;
	public static volatile SingularAttribute<Meeting, String> guid;
}
