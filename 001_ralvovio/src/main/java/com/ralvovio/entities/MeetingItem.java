/*
 * Models one discussion item of a meeting: the patient discussed, whether it was discussed and why
 * not, follow-up and action fields, an ordered list of AttendeeApproval records, and a set of
 * MeetingItemBlog comments kept newest first. Like Meeting, it maps state through annotated
 * getters, marks in-memory helpers such as the patient flag and MeetingResponse with @Transient,
 * and gives each new instance a random guid for a unique column. getLastDiscussedDate reaches a
 * MeetingService bean through the Spring context, so it works only inside a running application
 * with the patient already set.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.util.SpringApplicationContext;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.SortNatural;

/**
 * Represents an discussion item relating to a {@link Patient}.
 */
@Entity
@Table(name = "meetingItem")
public class MeetingItem implements Serializable {

    /** Generated serial version UID. */
    private static final long serialVersionUID = 808777245785033341L;

    /** The attendees approvals. */
    private List<AttendeeApproval> attendeesApprovals = new ArrayList<AttendeeApproval>(50);

    /** The patient discussed. */
    protected Patient patientDiscussed;

    /** The discussed. */
    protected boolean discussed;

    /** The follow up date. */
    protected Date followUpDate;

    /** The reason not discussed. */
    protected String reasonNotDiscussed;

    /** The notes. */
    protected String notes;

    /** The id. */
    protected Integer id;

    /** The form def id. */
    protected Integer formDefId;

    /** The consultation note id. */
    protected Integer consultationNoteId;

    /** The type. */
    protected String type;

    /** patientFlag. */
    private transient boolean patientFlag = true;

    /** The meeting response. */
    private MeetingResponse meetingResponse = new MeetingResponse();

    /** The meeting item action. */
    private String meetingItemAction;

    /** The meeting item action completed. */
    private Boolean meetingItemActionCompleted;

    /** The blogging allowed. */
    private Boolean bloggingAllowed = true;

    /** The blog comments. */
    private SortedSet<MeetingItemBlog> blogComments = new TreeSet<MeetingItemBlog>();
    /**
     * Every new instance, copies included, gets a fresh random UUID, because the column is unique
     * and non-null; loading a row replaces it through setGuid.
     */
    private String guid = UUID.randomUUID().toString();


    /**
     * Meeting item model class no argument constructor.
     */
    public MeetingItem() {}


    /**
     * Constructor for Meeting item model class.
     * 
     * @param patientDiscussed the patient discussed
     */
    public MeetingItem(Patient patientDiscussed) {
        // Every other field keeps its default, so the item starts undiscussed, with blogging
        // allowed and empty approval and comment collections.
        this.patientDiscussed = patientDiscussed;
    }


    /**
     * Constructor for Meeting item model class.
     * 
     * @param type the type
     * @param discussed the discussed
     * @param followUpDate the follow up date
     * @param patientDiscussed the patient discussed
     * @param reasonNotDiscussed the reason not discussed
     * @param notes the notes
     * @param attendeesApprovals the attendees approvals
     * @param consultationNoteId the consultation note id
     * @param formDefId the form def id
     * @param meetingItemAction the meeting item action
     * @param meetingItemActionCompleted the meeting item action completed
     * @param bloggingAllowed the blogging allowed
     * @param blogComments the blog comments
     */
    public MeetingItem(String type, boolean discussed, Date followUpDate, Patient patientDiscussed,
            String reasonNotDiscussed, String notes, List<AttendeeApproval> attendeesApprovals,
            Integer consultationNoteId, Integer formDefId, String meetingItemAction,
            Boolean meetingItemActionCompleted, boolean bloggingAllowed,
            SortedSet<MeetingItemBlog> blogComments) {
         // Collections are stored by reference, and null stays null. A SortedSet passed in keeps
         // whatever comparator it was built with, so it is ordered newest first only if it uses
         // natural ordering.
         this.type = type;
         this.discussed = discussed;
         this.followUpDate = followUpDate;
         this.patientDiscussed = patientDiscussed;
         this.reasonNotDiscussed = reasonNotDiscussed;
         this.notes = notes;
         this.attendeesApprovals = attendeesApprovals;
         this.consultationNoteId = consultationNoteId;
         this.formDefId = formDefId;
         this.meetingItemAction = meetingItemAction;
         this.meetingItemActionCompleted = meetingItemActionCompleted;
         this.bloggingAllowed = bloggingAllowed;
         this.blogComments = blogComments;}


    /**
     * Identity generation leaves id null until the row is inserted, and the column settings keep
     * it fixed afterwards.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "meetingitem_id", nullable = false, updatable = false)
    public Integer getId() { return id; }


    public void setId(Integer id) {
        this.id = id;
    }

    @Column(name = "meetingitem_type")
    public String getType() { return type; }


    public void setType(String type) {
        this.type = type;
    }

    @Column(name = "meetingitem_discussed")
    public boolean isDiscussed() { return discussed; }


    /**
     * Only the flag changes; reasonNotDiscussed is kept separately and is not cleared when this is
     * set to true.
     */
    public void setDiscussed(boolean discussed) {
        this.discussed = discussed;
    }

    @Column(name = "meetingitem_followup")
    public Date getFollowUpDate() { return followUpDate; }


    public void setFollowUpDate(Date followUpDate) {
        this.followUpDate = followUpDate;
    }

    /**
     * Loaded lazily and mapped non-null, so a patient must be set before the item is flushed;
     * getLastDiscussedDate and the meeting's patient lookups also assume it is present.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "patient_id", nullable = false)
    public Patient getPatientDiscussed() { return patientDiscussed; }


    public void setPatientDiscussed(Patient patientDiscussed) {
        this.patientDiscussed = patientDiscussed;
    }

    @Column(name = "meetingitem_notdiscreason")
    public String getReasonNotDiscussed() { return reasonNotDiscussed; }


    public void setReasonNotDiscussed(String reasonNotDiscussed) {
        this.reasonNotDiscussed = reasonNotDiscussed;
    }

    @Column(name = "meetingitem_notes")
    public String getNotes() { return notes; }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Cascade ALL saves approvals with the item, and the join column is not updatable. The
     * SUBSELECT fetch loads the approvals of all items read by one query in a single extra query,
     * instead of one query per item. attendeeapproval_index keeps the list order.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "meetingitem_id", updatable = false)
    @Fetch(FetchMode.SUBSELECT)
    @OrderColumn(name = "attendeeapproval_index")
    public List<AttendeeApproval> getAttendeesApprovals() { return attendeesApprovals; }


    public void setAttendeesApprovals(List<AttendeeApproval> attendeesApprovals) {
        this.attendeesApprovals = attendeesApprovals;
    }

    @Column(name = "meetingitem_cnId")
    public Integer getConsultationNoteId() { return consultationNoteId; }


    public void setConsultationNoteId(Integer consultationNoteId) {
        this.consultationNoteId = consultationNoteId;
    }

    @Column(name = "meetingitem_formDefId")
    public Integer getFormDefId() { return formDefId; }


    public void setFormDefId(Integer formDefId) {
        this.formDefId = formDefId;
    }

    @Column(name = "meetingitem_action")
    public String getMeetingItemAction() { return meetingItemAction; }


    public void setMeetingItemAction(String meetingItemAction) {
        this.meetingItemAction = meetingItemAction;
    }

    @Column(name = "meetingitem_action_completed")
    public Boolean getMeetingItemActionCompleted() { return meetingItemActionCompleted; }


    public void setMeetingItemActionCompleted(Boolean meetingItemActionCompleted) {
        this.meetingItemActionCompleted = meetingItemActionCompleted;
    }

    @Column(name = "blogging_allowed")
    public Boolean getBloggingAllowed() { return bloggingAllowed; }


    /**
     * Boxed and defaulting to true; the full constructor always passes a non-null value, but this
     * setter accepts null.
     */
    public void setBloggingAllowed(Boolean bloggingAllowed) {
        this.bloggingAllowed = bloggingAllowed;
    }

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "meeting_item_id")
    @SortNatural
    public SortedSet<MeetingItemBlog> getBlogComments() { return blogComments; }


    public void setBlogComments(SortedSet<MeetingItemBlog> blogComments) {
        this.blogComments = blogComments;
    }

    /**
     * Constructor used to create a copy of an existing MeetingItem.
     * 
     * @param other the meeting item to copy
     */
    public MeetingItem(MeetingItem other) {
        // Copies only the patient reference, which stays shared with the source. Every other
        // field, including approvals, blog comments, notes and the discussed flag, starts at its
        // default, and guid is a new UUID.
        this.patientDiscussed = other.patientDiscussed;
    }


    /**
     * Get the date the patient was last discussed, or null if that date is not in the past.
     * 
     * @return the last discussed date
     */
    @Transient
    public Date getLastDiscussedDate() {
        Date date = null;

        // The bean is looked up by name from the Spring context on each call, so this works only
        // once that context is available.
        MeetingService meetingService = (MeetingService) SpringApplicationContext.getBean("meetingService");

        // The lookup uses the patient's id, so the patient must be set; a null result is returned
        // as it is.
        date = meetingService.findLastDiscussed(getPatientDiscussed().getId());

        // get rid of future dates.
        if (date != null && (date.after(new Date()) || date.equals(new Date()))) {
            date = null;
        }
        return date;
    }


    /**
     * Gets the patient flag.
     * 
     * @return the patient flag
     */
    @Transient
    public boolean getPatientFlag() { return patientFlag; }


    /**
     * Sets the patient flag.
     * 
     * @param patientFlag the new patient flag
     */
    public void setPatientFlag(boolean patientFlag) {
        this.patientFlag = patientFlag;
    }


    /**
     * Gets the meeting response.
     * 
     * @return the meeting response
     */
    @Transient
    public MeetingResponse getMeetingResponse() { return meetingResponse; }


    /**
     * Sets the meeting response.
     * 
     * @param meetingResponse the new meeting response
     */
    public void setMeetingResponse(MeetingResponse meetingResponse) {
        // Replaces the MeetingResponse created for each instance at construction; it is never
        // persisted, because its getter is @Transient.
        this.meetingResponse = meetingResponse;
    }


    /**
     * Gets the guid.
     * 
     * @return the guid
     */
    @Column(name = "guid", unique = true, nullable = false)
    public String getGuid() { return guid; }


    /**
     * Sets the guid.
     * 
     * @param guid the new guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

}
