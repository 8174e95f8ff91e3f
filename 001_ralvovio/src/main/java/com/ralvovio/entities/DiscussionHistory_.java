/*
 * Static JPA metamodel for DiscussionHistory, with typed attributes and same-named string
 * constants; the provider fills the volatile fields when the persistence unit starts.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(DiscussionHistory.class)
public 	 abstract class DiscussionHistory_ {

    public static final String ID = "id";
    public static final String PATIENT_DISCUSSION = "patientDiscussion";
    public static final String COMMENTS = "comments";
    public static final String USERNAME = "username";
    public static final String COMMENT_DATE = "commentDate";

    public static volatile EntityType<DiscussionHistory> class_;
    public static volatile SingularAttribute<DiscussionHistory, Long> id;
    /**
     * patientDiscussion is typed as a PatientDiscussion entity, so criteria queries can join from
     * a history entry to its discussion. The other attributes are plain values.
     */
    public static volatile SingularAttribute<DiscussionHistory, PatientDiscussion> patientDiscussion;
    public static volatile SingularAttribute<DiscussionHistory, String> comments;
    public static volatile SingularAttribute<DiscussionHistory, String> username;
    public static volatile SingularAttribute<DiscussionHistory, Date> commentDate;

}
