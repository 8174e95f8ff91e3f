/*
 * Models a meeting as a persisted entity that owns an ordered list of MeetingItem discussion items
 * and a set of Attendee records. It also carries many @Transient properties that hold form state,
 * such as checkbox flags, an uploaded file and a hospital list. Mapping annotations sit on the
 * getters, so the persistence provider reads and writes state through the getter and setter pairs.
 * Several getters work out their value on each call: the past-meeting flag compares the date with
 * the current time, the attendee count comes from the set size, and the summary guid loads a
 * PatientSummary through a service bean looked up from the Spring context. The lookup helpers scan
 * the items or attendees one by one, and compareTo orders meetings by start date.
 */
package com.ralvovio.entities;

import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.reports.PatientSummary;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.web.multipart.MultipartFile;

/**
 * Represents a meeting.
 */
@Entity
@Table(name = "meeting")
public class Meeting implements Comparable, Serializable {

    /** Generated serial version UID. */
    private static final long serialVersionUID = -4639733579859843976L;

    /** The items. */
    private List<MeetingItem> items = new ArrayList<MeetingItem>(50);

    /** The attendees. */
    private Set<Attendee> attendees = new HashSet<Attendee>(50);

    /** The date. It is in the future by one hour from the creation date. */
    protected Date date = getRoundedFutureDate(new Date(), 0);

    /** The end date. One hour after the date. */
    protected Date endDate = getRoundedFutureDate(new Date(), 1);

    /** The id. */
    protected Integer id;

    /** The notes. */
    protected String notes;

    /** The title. */
    protected String title;

    /**
     * Persisted in the summaryId column; when it is set, getSummaryGuid uses it to load the
     * matching PatientSummary.
     */
    protected Integer summaryId;
    protected MeetingItem currentItem;

    /** The location. */
    protected String location;

    /** The tumour group. */
    protected String tumourGroup;

    /** The organiser email address. */
    protected String organiserEmailAddress;
    /**
     * Persisted in email_summary_id, and carried over by the copy constructor, unlike summaryId.
     */
    protected Integer emailSummaryId;
    /**
     * Not persisted, so it lasts only while this object is in memory.
     */
    protected Integer patientSummaryId;

    /** The email message. */
    protected String emailMessage;

    /** The past meeting. */
    private String pastMeeting;

    /** True indicates meeting is locked. */
    private boolean locked = false;
    /**
     * Cache for getTotAttendees, overwritten with the attendee count whenever attendees is
     * non-null, so a value from setTotAttendees survives only while attendees is null.
     */
    private String totAttendees;

    /** The cb oveiew with link. */
    private boolean cbOveriewWithLink = true;

    /** The cb email summary id. */
    private boolean cbEmailSummaryId;

    /** The cb attach pdf. */
    private boolean cbAttachPDF;

    /** The cb attach file. */
    private boolean cbAttachFile;

    /** The upload meeting summary file. */
    private MultipartFile uploadMeetingSummaryFile;

    /** The upload file byte array. */
    private byte[] uploadFileByteArray;

    /** The form path. */
    private String formPath;

    /** The hospital. */
    private Hospitals hospital;

    /** The hospitals list. */
    private List<Hospitals> hospitalsList;

    /**
     * Boxed to match the Boolean getter and setter; new meetings default to false, but
     * setVirtualMeeting accepts null.
     */
    private Boolean virtualMeeting = false;

    /**
     * Every new instance, copies included, gets a fresh random UUID, because the guid column is
     * mapped unique and non-null; loading a row replaces it through setGuid.
     */
    private String guid = UUID.randomUUID().toString();

    /**
     * Returned by getSummaryGuid only when summaryId is null; otherwise that getter overwrites it
     * with the loaded summary's guid.
     */
    private String summaryGuid;


    /**
     * Meeting model class no argument constructor.
     */
    public Meeting() {}


    /**
     * Constructor for Meeting model class.
     * 
     * @param date the date
     * @param title the title
     */
    public Meeting(Date date, String title) {

        // Only date is replaced; endDate keeps the field default computed from the current time,
        // so it need not follow the given date.
        this.date = date;
        this.title = title;
    }


    /**
     * Constructor for Meeting model class.
     * 
     * @param tumourGroup the tumour group
     * @param date the date
     * @param notes the notes
     * @param items the items
     * @param title the title
     * @param attendees the attendees
     * @param endDate the end date
     * @param summaryId the summary id
     * @param location the location
     * @param organiserEmailAddress the organiser email address
     * @param emailSummaryId the email summary id
     * @param locked the locked
     * @param virtualMeeting the virtual meeting
     * @param formPath the form path
     * @param hospital the hospital
     */
    public Meeting(String tumourGroup, Date date, String notes, List<MeetingItem> items,
            String title, Set<Attendee> attendees, Date endDate, Integer summaryId, String location,
            String organiserEmailAddress, Integer emailSummaryId, boolean locked,
            boolean virtualMeeting, String formPath, Hospitals hospital) {

        // Collections are stored by reference, not copied, so the caller's list and set become
        // this meeting's own. Passing null leaves them null, which includesPatient,
        // containsPatient, getAttendeeById and the copy constructor do not handle, while
        // getPatientsInMeeting and getTotAttendees do.
        this.tumourGroup = tumourGroup;
        this.date = date;
        this.notes = notes;
        this.items = items;
        this.title = title;
        this.attendees = attendees;
        this.endDate = endDate;
        this.summaryId = summaryId;
        this.location = location;
        this.organiserEmailAddress = organiserEmailAddress;
        this.emailSummaryId = emailSummaryId;
        this.locked = locked;
        this.virtualMeeting = virtualMeeting;
        this.formPath = formPath;
        this.hospital = hospital;
    }


    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "meeting_id", nullable = false, updatable = false)
    public Integer getId() { return id; }


    public void setId(Integer id) {
        this.id = id;
    }

    @Column(name = "tumourGroup")
    public String getTumourGroup() { return tumourGroup; }


    public void setTumourGroup(String tumourGroup) {
        this.tumourGroup = tumourGroup;
    }

    /**
     * Mapped non-null, so date must be set before a flush; the field initializer gives new objects
     * a default.
     */
    @Column(name = "meeting_date", nullable = false)
    public Date getDate() { return date; }


    public void setDate(Date date) {
        this.date = date;
    }

    @Column(name = "meeting_notes")
    public String getNotes() { return notes; }


    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The item_index column stores each item's list position, so reordering the list rewrites that
     * column. Cascade ALL saves and deletes items along with the meeting, and with orphanRemoval
     * an item taken out of the list has its row deleted. Items load eagerly with the meeting.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
    @JoinColumn(name = "meeting_id")
    @OrderColumn(name = "item_index")
    public List<MeetingItem> getItems() { return items; }


    public void setItems(List<MeetingItem> items) {
        this.items = items;
    }

    /**
     * Mapped non-null, so every meeting must have a title before a flush.
     */
    @Column(name = "meeting_title", nullable = false)
    public String getTitle() { return title; }


    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Cascade ALL persists and deletes attendees with the meeting, but without orphanRemoval,
     * removing an attendee from the set does not delete its row. The set loads lazily, unlike
     * items.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinColumn(name = "meeting_id")
    public Set<Attendee> getAttendees() { return attendees; }


    public void setAttendees(Set<Attendee> attendees) {
        this.attendees = attendees;
    }

    @Column(name = "meeting_endDate")
    public Date getEndDate() { return endDate; }


    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Column(name = "summaryId")
    public Integer getSummaryId() { return summaryId; }


    public void setSummaryId(Integer summaryId) {
        this.summaryId = summaryId;
    }

    @Column(name = "meeting_locat")
    public String getLocation() { return location; }


    public void setLocation(String location) {
        this.location = location;
    }

    @Column(name = "meeting_org_email_address")
    public String getOrganiserEmailAddress() { return organiserEmailAddress; }


    public void setOrganiserEmailAddress(String organiserEmailAddress) {
        this.organiserEmailAddress = organiserEmailAddress;
    }

    @Column(name = "email_summary_id")
    public Integer getEmailSummaryId() { return emailSummaryId; }


    public void setEmailSummaryId(Integer emailSummaryId) {
        this.emailSummaryId = emailSummaryId;
    }

    @Column(name = "locked")
    public boolean isLocked() { return locked; }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Column(name = "is_virtual_meeting")
    public Boolean getVirtualMeeting() { return virtualMeeting; }


    public void setVirtualMeeting(Boolean virtualMeeting) {
        this.virtualMeeting = virtualMeeting;
    }

    @Column(name = "formPath")
    public String getFormPath() { return formPath; }


    public void setFormPath(String formPath) {
        this.formPath = formPath;
    }

    /**
     * Loaded lazily, so the hospital's fields are read from the database only when first accessed.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "hospital_id")
    public Hospitals getHospital() { return hospital; }


    public void setHospital(Hospitals hospital) {
        this.hospital = hospital;
    }


    /**
     * Used to return date of the next hour taking the current date.
     * 
     * @param date the date
     * @param hourOffsetToAdd the hour offset add
     * @return the rounded future date
     */
    public Date getRoundedFutureDate(Date date, int hourOffsetToAdd) {
        // Uses the default time zone. The field initializers call this with offsets 0 and 1, so a
        // new meeting starts at the next whole hour and ends an hour later, each time taken from
        // its own reading of the current time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // we can do another hour if necessary
        c.add(Calendar.HOUR, 1 + hourOffsetToAdd);
        // Worked example: for 10:25:40 and offset 0, adding one hour gives 11:25:40, and clearing
        // the minutes and below gives 11:00:00; offset 1 gives 12:00:00. Seconds and milliseconds
        // are cleared too.
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }


    /**
     * Constructor used to create a copy of an existing meeting.
     * 
     * @param other the meeting to copy
     */
    public Meeting(Meeting other) {
        // Fields not assigned here keep their initializer values. So date and endDate become the
        // next whole hour rather than the source's times, guid is a fresh UUID and id stays null,
        // which makes the copy a new row when persisted. notes is built from the source title, not
        // its notes. other must have non-null items and attendees.
        this.notes = "Copy of " + other.title;
        this.title = "Copy of " + other.title;
        this.location = other.location;
        this.organiserEmailAddress = other.organiserEmailAddress;
        this.emailSummaryId = other.emailSummaryId;
        this.tumourGroup = other.getTumourGroup();

        // Each item is rebuilt through MeetingItem's copy constructor, which keeps only the
        // patient, so discussion outcomes, approvals and blog comments are not carried over.
        for (MeetingItem otherItem : other.items) {
            this.items.add(new MeetingItem(otherItem));
        }


        // Each attendee is rebuilt through Attendee's copy constructor, so the two meetings hold
        // distinct Attendee objects.
        for (Attendee otherAtt : other.attendees) {
            this.attendees.add(new Attendee(otherAtt));
        }

    }


    /**
     * Returns true if this meeting contains a discussion item for this patient. Used.
     * 
     * @param p the p
     * @return true, if successful
     */
    public boolean includesPatient(Patient p) {
        // Scans the items and returns true on the first one whose patient equals p. p must be
        // non-null because equals is called on it.
        for (Iterator<MeetingItem> iter = this.getItems().iterator(); iter.hasNext();) {
            MeetingItem item = iter.next();
            if (p.equals(item.getPatientDiscussed())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Gets the current item.
     * 
     * @return the current item
     */
    @Transient
    public MeetingItem getCurrentItem() { return this.currentItem; }


    /**
     * Sets the current item.
     * 
     * @param currentItem the new current item
     */
    public void setCurrentItem(MeetingItem currentItem) {
        this.currentItem = currentItem;
    }

    /**
     * Contains patient.
     * 
     * @param p the p
     * @return true, if successful
     */
    public boolean containsPatient(Patient p) {
        // Same test as includesPatient, but it reads the items field directly instead of going
        // through getItems.
        for (MeetingItem mi : items) {
            if (p.equals(mi.getPatientDiscussed())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Finds a meeting item by the patient's guid.
     * 
     * @param id the patient's Guid.
     * @return a meeting item or null if none is found.
     */
    public MeetingItem findItemForPatientId(String id) {
        // Returns the first item whose patient's guid equals id. id must be non-null, and every
        // item checked before a match must have a patient, because getGuid is called on it.
        for (MeetingItem mi : items) {
            if (id.equals(mi.getPatientDiscussed().getGuid())) {
                return mi;
            }
        }

        return null;
    }


    /**
     * Get the Attendee by id from this meeting. Used.
     * 
     * @param id the id
     * @return the attendee by id
     */
    public Attendee getAttendeeById(Integer id) {
        // A null id returns null without scanning. Otherwise the first attendee whose id equals
        // the argument is returned, so attendees whose own id is null never match.
        if (id != null) {
            Iterator<Attendee> iter = getAttendees().iterator();
            while (iter.hasNext()) {
                Attendee att = iter.next();
                if (id.equals(att.getId())) {
                    return att;
                }
            }
        }
        return null;
    }


    /**
     * Gets the past meeting.
     *
     * @return the past meeting
     */
    @Transient
    public String getPastMeeting() {
        // Recomputed on every call from date against the current time, so a value passed to
        // setPastMeeting is overwritten at the next read. A date exactly equal to now counts as
        // not past, and date must be non-null.
        if (this.date.compareTo(new Date()) < 0) {
            pastMeeting = "true";
        } else {
            pastMeeting = "false";
        }
        return pastMeeting;
    }


    /**
     * Sets the past meeting.
     * 
     * @param pastMeeting the new past meeting
     */
    public void setPastMeeting(String pastMeeting) {
        this.pastMeeting = pastMeeting;
    }

    /**
     * Gets the patient summary id.
     * 
     * @return the patient summary id
     */
    @Transient
    public Integer getPatientSummaryId() { return patientSummaryId; }


    /**
     * Sets the patient summary id.
     * 
     * @param patientSummaryId the new patient summary id
     */
    public void setPatientSummaryId(Integer patientSummaryId) {
        this.patientSummaryId = patientSummaryId;
    }


    /**
     * Gets the email message.
     * 
     * @return the email message
     */
    @Transient
    public String getEmailMessage() { return emailMessage; }


    /**
     * Sets the email message.
     * 
     * @param emailMessage the new email message
     */
    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }


    /**
     * Gets the tot attendees.
     * 
     * @return the tot attendees
     */
    @Transient
    public String getTotAttendees() {
        if (attendees != null) {
            // Built from the set size, so three attendees give "3"; when attendees is null, the
            // previously stored string, possibly null, is returned.
            totAttendees = "" + attendees.size();
        }
        return totAttendees;
    }


    /**
     * Sets the tot attendees.
     * 
     * @param totAttendees the new tot attendees
     */
    public void setTotAttendees(String totAttendees) {
        this.totAttendees = totAttendees;
    }


    /**
     * Gets the patients in meeting.
     *
     * @return the patients in meeting
     */
    @Transient
    public List<Patient> getPatientsInMeeting() {
        // Skips null items and items with no patient; a patient discussed in two items appears
        // twice, in item order.
        List<Patient> patientsInMeeting = new ArrayList<Patient>();
        if (items != null) {
            for (MeetingItem meetingItem : items) {
                if (meetingItem != null) {
                    Patient patient = meetingItem.getPatientDiscussed();
                    if (patient != null) {
                        patientsInMeeting.add(patient);
                    }
                }
            }
        }
        return patientsInMeeting;
    }


    /**
     * Checks if is cb oveiew with link.
     * 
     * @return true, if is cb oveiew with link
     */
    @Transient
    public boolean isCbOveriewWithLink() { return cbOveriewWithLink; }


    /**
     * Sets the cb oveiew with link.
     *
     * @param cbOveriewWithLink the new cb oveiew with link
     */
    public void setCbOveriewWithLink(boolean cbOveriewWithLink) {
        this.cbOveriewWithLink = cbOveriewWithLink;
    }


    /**
     * Checks if is cb email summary id.
     * 
     * @return true, if is cb email summary id
     */
    @Transient
    public boolean isCbEmailSummaryId() { return cbEmailSummaryId; }


    /**
     * Sets the cb email summary id.
     * 
     * @param cbEmailSummaryId the new cb email summary id
     */
    public void setCbEmailSummaryId(boolean cbEmailSummaryId) {
        this.cbEmailSummaryId = cbEmailSummaryId;
    }


    /**
     * Checks if is cb attach P df.
     * 
     * @return true, if is cb attach P df
     */
    @Transient
    public boolean isCbAttachPDF() { return cbAttachPDF; }


    /**
     * Sets the cb attach PD F.
     * 
     * @param cbAttachPDF the new cb attach PD F
     */
    public void setCbAttachPDF(boolean cbAttachPDF) {
        this.cbAttachPDF = cbAttachPDF;
    }


    /**
     * Checks if is cb attach file.
     * 
     * @return true, if is cb attach file
     */
    @Transient
    public boolean isCbAttachFile() { return cbAttachFile; }


    /**
     * Sets the cb attach file.
     * 
     * @param cbAttachFile the new cb attach file
     */
    public void setCbAttachFile(boolean cbAttachFile) {
        this.cbAttachFile = cbAttachFile;
    }


    /**
     * Gets the uploads the meeting summary file.
     * 
     * @return the uploads the meeting summary file
     */
    @Transient
    public MultipartFile getUploadMeetingSummaryFile() { return uploadMeetingSummaryFile; }


    /**
     * Sets the upload meeting summary file.
     * 
     * @param uploadMeetingSummaryFile the new upload meeting summary file
     */
    public void setUploadMeetingSummaryFile(MultipartFile uploadMeetingSummaryFile) {
        this.uploadMeetingSummaryFile = uploadMeetingSummaryFile;
    }


    /**
     * Gets the upload file byte array.
     * 
     * @return the upload file byte array
     */
    @Transient
    public byte[] getUploadFileByteArray() { return uploadFileByteArray; }


    /**
     * Sets the upload file byte array.
     * 
     * @param uploadFileByteArray the new upload file byte array
     */
    public void setUploadFileByteArray(byte[] uploadFileByteArray) {
        this.uploadFileByteArray = uploadFileByteArray;
    }


    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object) */
    @Override
    public int compareTo(Object t) {
        // Because Comparable is used raw, the argument must be a Meeting or a ClassCastException
        // follows. Meetings sort by start date, earliest first, and both dates must be non-null.
        Meeting m = (Meeting) t;
        return this.getDate().compareTo(m.date);
    }


    /**
     * Gets the hospitals list.
     * 
     * @return the hospitals list
     */
    @Transient
    public List<Hospitals> getHospitalsList() { return hospitalsList; }


    /**
     * Sets the hospitals list.
     * 
     * @param hospitalsList the new hospitals list
     */
    public void setHospitalsList(List<Hospitals> hospitalsList) {
        this.hospitalsList = hospitalsList;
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


    /**
     * Gets the summary guid.
     * 
     * @return the summary guid
     */
    @Transient
    public String getSummaryGuid() {
        // When summaryId is set, every call fetches the PatientSummaryService bean by name from
        // the Spring context, loads the summary and stores its guid in summaryGuid. This needs the
        // Spring context to be available and load to return a summary for the id. With no
        // summaryId, the value given to setSummaryGuid is returned.
        if (summaryId != null) {
            PatientSummaryService patientSummaryService =
                    (PatientSummaryService) SpringApplicationContext.getBean("patientSummaryService");
            PatientSummary ps = patientSummaryService.load(summaryId);
            summaryGuid = ps.getGuid();
        }

        return this.summaryGuid;
    }


    /**
     * Sets the summary guid.
     * 
     * @param summaryGuid the new summary guid
     */
    public void setSummaryGuid(String summaryGuid) {
        this.summaryGuid = summaryGuid;
    }
}
