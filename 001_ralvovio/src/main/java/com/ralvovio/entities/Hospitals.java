/*
 * JPA entity for a hospital in the HOSPITALS table, mapped through its getters. It holds the
 * hospital's identity and descriptive fields, an ordered list of meeting locations kept in a side
 * table, creation and modification timestamps, and connection settings. A group of referral and
 * action counters is @Transient, so those counters are never stored or loaded and only carry
 * figures a caller sets on the instance. When Jackson serializes a hospital it skips the proxy
 * properties hibernateLazyInitializer and handler, so a lazily loaded instance can be written as
 * JSON.
 */
package com.ralvovio.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * This class is the Hospital Entity
 * @function To store all hospital
 * 			 related information
 */

@Entity
@Table(name = "HOSPITALS")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Hospitals implements Serializable {

	private static final long serialVersionUID = 2288458846608119353L;

	private Integer id;// Hospital ID
	private String hospitalName; // Hospital Name
	private String hospitalCode; // Hospital Code
	private String hospitalDesc; // Hospital Description
	private boolean centralHub; // Hospital Central Hub

	// Hospital Virtual Hospital flag
	private boolean virtualHospital;

	// This filed allows to have more than one meeting location.
	private List<String> meetingLocations;

	// Both timestamps start as the construction time, so a hospital built with the default
	// constructor already satisfies the non-null columns. The timestamp constructors overwrite
	// them, and passing null there fails on insert.
	private Date creationDate = new Date(); // Created Date of Hospital
	private Date modifiedDate = new Date(); // Modified Date of Hospital

	
	// The counters start at 0 rather than null, so a caller that reads one before setting it gets
	// zero. Because they are transient and loading goes through the no-argument constructor, every
	// reloaded hospital starts again at 0.
	private Integer numOfReferralsWaitingResp = 0;
	private Integer  numOfReferralsCompleted =0;
	private Integer  numOfReferrals=0;
	private Integer numOfReferralsWaitingAck=0;
	private Integer numOfReferralsAssigned = 0;
	private Integer numOfReferralsInDraft = 0;
	private Integer numOfActionsFromMeeting = 0;
	
	private String destinationUrl;
	
	private String password;
	
	private String hostName;
	
	private String queueName;
	
	
	/**
	 * Default constructor of this class
	 */
	public Hospitals() {
	}

	// Sets only the two timestamps: id stays null until the database assigns it on insert, both
	// flags stay false, and the other fields stay null apart from the zeroed counters.
	public Hospitals(Date creationDate, Date modifiedDate) {
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	// Leaves id, the counters and the connection fields at their defaults. The given list is
	// assigned as passed and becomes the meetingLocations collection.
	public Hospitals(String hospitalName, String hospitalCode,
			String hospitalDesc, boolean centralHub, boolean virtualHospital,
			List<String> meetingLocations, Date creationDate, Date modifiedDate) {

		super();
		this.hospitalName = hospitalName;
		this.hospitalCode = hospitalCode;
		this.hospitalDesc = hospitalDesc;
		this.centralHub = centralHub;
		this.virtualHospital = virtualHospital;
		this.meetingLocations = meetingLocations;
		this.creationDate = creationDate;
		this.modifiedDate = modifiedDate;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "HOSPITAL_ID", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "HOSPITAL_NAME", length = 50)
	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	@Column(name = "HOSPITAL_CODE", length = 20)
	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	@Column(name = "HOSPITAL_DESCRIPTION", length = 500)
	public String getHospitalDesc() {
		return hospitalDesc;
	}

	public void setHospitalDesc(String hospitalDesc) {
		this.hospitalDesc = hospitalDesc;
	}

	// This is a primitive boolean, so a new hospital defaults to false for both flags, and a NULL
	// stored in these columns cannot be held by it.
	@Column(name = "HOSPITAL_ISCENTRALHUB")
	public boolean isCentralHub() {
		return centralHub;
	}

	public void setCentralHub(boolean centralHub) {
		this.centralHub = centralHub;
	}

	@Column(name = "HOSPITAL_ISVIRTUALHOSPITAL")
	public boolean isVirtualHospital() {
		return virtualHospital;
	}

	public void setVirtualHospital(boolean virtualHospital) {
		this.virtualHospital = virtualHospital;
	}
	
	
	// Each location is a row in Meeting_Locations, linked by meeting_Id to this hospital's id,
	// with the text in Location and the list position in child_index. This keeps the list order
	// across reloads: for example, ["Room A", "Room B"] is stored with indexes 0 and 1.
	@ElementCollection
	@CollectionTable(name = "Meeting_Locations", joinColumns = @JoinColumn(name = "meeting_Id"))
    @Column(name = "Location")
	@OrderColumn(name = "child_index")
	public List<String> getMeetingLocations() {
		return meetingLocations;
	}

	public void setMeetingLocations(List<String> meetingLocations) {
		this.meetingLocations = meetingLocations;
	}

	@Column(name = "creation_date", nullable = false)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	@Column(name = "modified_date", nullable = false)
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	// Not mapped to any column, so a value set here is lost when the entity is reloaded.
	@Transient
	public Integer getNumOfReferralsWaitingResp() {
		return numOfReferralsWaitingResp;
	}

	public void setNumOfReferralsWaitingResp(Integer numOfReferralsWaitingResp) {
		this.numOfReferralsWaitingResp = numOfReferralsWaitingResp;
	}

	@Transient
	public Integer getNumOfReferralsCompleted() {
		return numOfReferralsCompleted;
	}

	public void setNumOfReferralsCompleted(Integer numOfReferralsCompleted) {
		this.numOfReferralsCompleted = numOfReferralsCompleted;
	}
	
	@Transient
	public Integer getNumOfReferrals() {
		return numOfReferrals;
	}

	public void setNumOfReferrals(Integer numOfReferrals) {
		this.numOfReferrals = numOfReferrals;
	}

	@Transient
	public Integer getNumOfReferralsWaitingAck() {
		return numOfReferralsWaitingAck;
	}

	public void setNumOfReferralsWaitingAck(Integer numOfReferralsWaitingAck) {
		this.numOfReferralsWaitingAck = numOfReferralsWaitingAck;
	}

	@Transient
	public Integer getNumOfReferralsAssigned() {
		return numOfReferralsAssigned;
	}

	public void setNumOfReferralsAssigned(Integer numOfReferralsAssigned) {
		this.numOfReferralsAssigned = numOfReferralsAssigned;
	}

	@Transient
	public Integer getNumOfReferralsInDraft() {
		return numOfReferralsInDraft;
	}

	public void setNumOfReferralsInDraft(Integer numOfReferralsInDraft) {
		this.numOfReferralsInDraft = numOfReferralsInDraft;
	}

	@Transient
	public Integer getNumOfActionsFromMeeting() {
		return numOfActionsFromMeeting;
	}

	public void setNumOfActionsFromMeeting(Integer numOfActionsFromMeeting) {
		this.numOfActionsFromMeeting = numOfActionsFromMeeting;
	}

	// This and the three properties after it are plain nullable columns with no length given.
	@Column(name = "destination_url")
	public String getDestinationUrl() {
		return destinationUrl;
	}

	public void setDestinationUrl(String destinationUrl) {
		this.destinationUrl = destinationUrl;
	}

	@Column(name = "hospital_password")
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	@Column(name = "host_name")
	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	@Column(name = "queue_name")
	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}
	

}
