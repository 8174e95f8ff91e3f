/*
 * Models one comment on a meeting item: the text, the user who wrote it and when. The link to the
 * meeting item is held by the owning MeetingItem's join column, not mapped here. Its natural
 * ordering is newest first, which the sorted comment set on MeetingItem relies on, and
 * getFormattedDate renders the timestamp for display.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Represents a blog comment on a meeting item.
 */
@Entity
@Table(name = "meeting_blog")
public class MeetingItemBlog implements Comparable<MeetingItemBlog>, Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -7246747306851802742L;

    /** The id. */
    private Integer id;

    /** The comment. */
    private String comment;

    /** The user making comment. */
    private User userMakingComment;

    /** The date of comment. */
    private Date dateOfComment;

    /** The meeting item id. */
    private Integer meetingItemId;


    /**
     * Meeting item blog model class no argument constructor.
     */
    public MeetingItemBlog() {}


    /**
     * Constructor for Meeting item blog model class.
     *
     * @param dateOfComment the date of comment
     * @param userMakingComment the user making comment
     */
    public MeetingItemBlog(Date dateOfComment, User userMakingComment) {
        // Leaves comment null, which the comment column allows, while dateOfComment and
        // userMakingComment are required for persistence.
        this.dateOfComment = dateOfComment;
        this.userMakingComment = userMakingComment;
    }


    /**
     * Constructor for Meeting item blog model class.
     *
     * @param comment the comment
     * @param dateOfComment the date of comment
     * @param userMakingComment the user making comment
     */
    public MeetingItemBlog(String comment, Date dateOfComment, User userMakingComment) {
        this.comment = comment;
        this.dateOfComment = dateOfComment;
        this.userMakingComment = userMakingComment;
    }


    /**
     * Gets the id.
     *
     * @return the id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "meeting_blog_id", nullable = false, updatable = false)
    public Integer getId() { return id; }


    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Gets the comment.
     *
     * @return the comment
     */
    @Column(name = "comment")
    public String getComment() { return comment; }


    /**
     * Sets the comment.
     *
     * @param comment the new comment
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Gets the date of comment.
     *
     * @return the date of comment
     */
    @Column(name = "creation_date", nullable = false)
    public Date getDateOfComment() { return dateOfComment; }


    /**
     * Sets the date of comment.
     *
     * @param dateOfComment the new date of comment
     */
    public void setDateOfComment(Date dateOfComment) {
        // Must be non-null for persistence, formatting and ordering; changing it while the comment
        // sits in a sorted set leaves that set out of order.
        this.dateOfComment = dateOfComment;
    }

    /**
     * Gets the user making comment.
     *
     * @return the user making comment
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id", nullable = false)
    public User getUserMakingComment() { return userMakingComment; }


    /**
     * Sets the user making comment.
     *
     * @param userMakingComment the new user making comment
     */
    public void setUserMakingComment(User userMakingComment) {
        // Mapped lazily and non-null, so a user must be set before the comment is flushed.
        this.userMakingComment = userMakingComment;
    }

    /**
     * Gets the meeting item id.
     *
     * @return the meeting item id
     */
    @Transient
    public Integer getMeetingItemId() { return meetingItemId; }


    /**
     * Sets the meeting item id.
     *
     * @param meetingItemId the new meeting item id
     */
    public void setMeetingItemId(Integer meetingItemId) {
        // Not mapped; it only carries an id in memory, since the stored link is the
        // meeting_item_id column managed from MeetingItem.
        this.meetingItemId = meetingItemId;
    }

    /**
     * Return a formatted date.
     * 
     * @return the formatted date
     */
    @Transient
    public String getFormattedDate() {
        // Creating a new formatter on each call means no SimpleDateFormat is shared, since that
        // class is not thread-safe. The output is a two-digit day, the short month name in the
        // default locale, a four-digit year, a comma, two spaces and a 24-hour time. dateOfComment
        // must be non-null.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy,  HH:mm");

        return sdf.format(dateOfComment);
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object) */
    @Override
    public int compareTo(MeetingItemBlog other) {
        // The arguments are reversed to sort newest first. With this comment at 10:00 and other at
        // 09:00, comparing other's date with this one's is negative, so this comment comes first.
        // Equal dates return 0, which a sorted set treats as a duplicate, and both dates must be
        // non-null.
        return other.getDateOfComment().compareTo(getDateOfComment());
    }
}
