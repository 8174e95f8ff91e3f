/*
 * Exposes the PatientDiscussion entity to criteria queries. It has a Long thread key, String
 * sender, recipient, status and topic, three Date attributes for deadline and span filters, an
 * Integer patient reference, and a set of DiscussionHistory entries. The provider assigns the
 * typed fields at bootstrap, and the constants stay usable before then.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(PatientDiscussion.class)
@SuppressWarnings("all")
public abstract class PatientDiscussion_ {

	public static final String THREAD_ID = "threadId";
	public static final String POSTED_BY = "postedBy";
	public static final String POSTED_TO = "postedTo";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String DEAD_LINE = "deadLine";
	public static final String STATUS = "status";
	public static final String DISCUSSION_TOPIC = "discussionTopic";
	public static final String PATIENT_ID = "patientId";
	public static final String DISCUSSION_HISTORY = "discussionHistory";

	public static volatile EntityType<PatientDiscussion> class_;
	public static volatile SingularAttribute<PatientDiscussion, Long> threadId;
	public static volatile SingularAttribute<PatientDiscussion, String> postedBy;
	public static volatile SingularAttribute<PatientDiscussion, String> postedTo;
	public static volatile SingularAttribute<PatientDiscussion, Date> startDate;
	public static volatile SingularAttribute<PatientDiscussion, Date> endDate;
	public static volatile SingularAttribute<PatientDiscussion, Date> deadLine;
	public static volatile SingularAttribute<PatientDiscussion, String> status;
	public static volatile SingularAttribute<PatientDiscussion, String> discussionTopic;
	/**
	 * patientId is a plain Integer rather than an association. A query cannot navigate from it to
	 * another entity and has to compare values explicitly.
	 */
	public static volatile SingularAttribute<PatientDiscussion, Integer> patientId;
	/**
	 * discussionHistory is a SetAttribute, so it is reached with Root.join rather than Root.get.
	 * Joining it repeats a discussion once per history entry, which means counts or lists usually
	 * need query.distinct(true).
	 */
	public static volatile SetAttribute<PatientDiscussion, DiscussionHistory> discussionHistory;

}
