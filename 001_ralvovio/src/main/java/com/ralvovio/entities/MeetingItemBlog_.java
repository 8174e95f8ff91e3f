package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

/**
 * Expose the properties of MeetingItemBlog as constants to be used in searching.
 */
@StaticMetamodel(MeetingItemBlog.class)
public abstract class MeetingItemBlog_ {

    /** Id column. */
    public static final String ID = "id";

    /** Comment column. */
    public static final String COMMENT = "comment";

    /** Date of comment column. */
    public static final String DATE_OF_COMMENT = "dateOfComment";

    /** User making comment column. */
    public static final String USER_MAKING_COMMENT = "userMakingComment";

    /** The class property. */
    public static volatile EntityType<MeetingItemBlog> class_;

    /** Id property. */
    public static volatile SingularAttribute<MeetingItemBlog, Integer> id;

    /** Comment property. */
    public static volatile SingularAttribute<MeetingItemBlog, String> comment;

    /** Date of comment property. */
    public static volatile SingularAttribute<MeetingItemBlog, Date> dateOfComment;

    /** User making comment property. */
    public static volatile SingularAttribute<MeetingItemBlog, User> userMakingComment;
}
