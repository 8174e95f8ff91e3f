/*
 * Static JPA metamodel for the MeetingItem entity, which criteria queries use to name its
 * attributes in a type-checked way. The persistence provider fills each volatile field when the
 * persistence unit starts, so they stay null until then. The String constants hold the same
 * attribute names for use before that point or where only a name is needed.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(MeetingItem.class)
public abstract class MeetingItem_ {

	/**
	 * Each constant must match its field's attribute name exactly. A mismatch only shows up when a
	 * query that uses the name runs.
	 */
	public static final String ID = "id";
	public static final String TYPE = "type";
	public static final String DISCUSSED = "discussed";
	public static final String FOLLOW_UP_DATE = "followUpDate";
	public static final String PATIENT_DISCUSSED = "patientDiscussed";
	public static final String REASON_NOT_DISCUSSED = "reasonNotDiscussed";
	public static final String NOTES = "notes";
	public static final String ATTENDEES_APPROVALS = "attendeesApprovals";
	public static final String CONSULTATION_NOTE_ID = "consultationNoteId";
	public static final String FORM_DEF_ID = "formDefId";
	public static final String MEETING_ITEM_ACTION = "meetingItemAction";
	public static final String MEETING_ITEM_ACTION_COMPLETED = "meetingItemActionCompleted";	
	public static final String BLOGGING_ALLOWED = "bloggingAllowed";
	public static final String BLOG_COMMENTS = "blogComments";
	public static final String GUID = "guid";

	/**
	 * Set to the managed type itself, for use as a query root or for looking up attributes by
	 * name.
	 */
	public static volatile EntityType<MeetingItem> class_;
	public static volatile SingularAttribute<MeetingItem, Integer> id;
	public static volatile SingularAttribute<MeetingItem, String> type;
	public static volatile SingularAttribute<MeetingItem, Boolean> discussed;
	public static volatile SingularAttribute<MeetingItem, Date> followUpDate;
	public static volatile SingularAttribute<MeetingItem, Patient> patientDiscussed;
	public static volatile SingularAttribute<MeetingItem, String> reasonNotDiscussed;
	public static volatile SingularAttribute<MeetingItem, String> notes;
	/**
	 * Mapped as a list, so its order can be kept. blogComments below is mapped as a set, so it
	 * holds no duplicates and has no order.
	 */
	public static volatile ListAttribute<MeetingItem, AttendeeApproval> attendeesApprovals;
	public static volatile SingularAttribute<MeetingItem, Integer> consultationNoteId;
	public static volatile SingularAttribute<MeetingItem, Integer> formDefId;
	public static volatile SingularAttribute<MeetingItem, String> meetingItemAction;
	public static volatile SingularAttribute<MeetingItem, Boolean> meetingItemActionCompleted;
	public static volatile SingularAttribute<MeetingItem, Boolean> bloggingAllowed;
	/**
	 * Gives the element type MeetingItemBlog, so joins on blogComments are typed to that entity.
	 */
	public static volatile SetAttribute<MeetingItem, MeetingItemBlog> blogComments;
	public static volatile SingularAttribute<MeetingItem, String> guid;
}
