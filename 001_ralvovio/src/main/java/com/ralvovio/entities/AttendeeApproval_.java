/*
 * Static JPA metamodel for AttendeeApproval, giving typed attribute handles for criteria queries
 * and string constants with the same property names. The persistence provider fills the volatile
 * fields when the persistence unit starts, so they are null before then.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AttendeeApproval.class)
public 	 abstract class AttendeeApproval_ {

    public static final String ID = "id";
    public static final String AGREED = "agreed";
    public static final String COMMENT = "comment";
    public static final String ATTENDEE_NAME = "attendeeName";

    public static volatile EntityType<AttendeeApproval> class_;
    public static volatile SingularAttribute<AttendeeApproval, Integer> id;
    public static volatile SingularAttribute<AttendeeApproval, Boolean> agreed;
    public static volatile SingularAttribute<AttendeeApproval, String> comment;
    public static volatile SingularAttribute<AttendeeApproval, String> attendeeName;

}
