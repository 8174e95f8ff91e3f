/*
 * JPA entity stored in table "next_mdt" for a recurring meeting slot: speciality, weekday, start
 * and end times, location, hospital and attendee users. The mapping annotations sit on the
 * getters, so the provider reads and writes state through the getters and setters. Getters marked
 * @Transient carry form input (ids, filters, action, redirect flag) that is never stored. They let
 * the id lists be turned into the entity references elsewhere.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.reports.PatientSummary;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "next_mdt")
public class MeetingSchedule implements Serializable {

	private static final long serialVersionUID = -82791581769007798L;
	
	/**
	 * Null until the entity is persisted, because the database assigns it by identity.
	 */
	private Integer id;
	private String speciality;
	/**
	 * The weekday and both times are free text, so nothing here checks their format or that the
	 * start comes before the end.
	 */
	private String dayOfWeek;
	private String startTime;
	private String endTime;
	private String specialityDescription;
	private PatientSummary patientSummary;
	private String formPath;
	private String location;
	/**
	 * Starts as an empty list, so a new instance never returns null from getAttendees unless a
	 * setter or the constructor stores null.
	 */
	private List<User> attendees = new ArrayList<User>();
	private Hospitals hospital;
	/**
	 * Boxed Boolean that defaults to false. A row whose column is null still loads as null through
	 * setVirtualMeeting.
	 */
	private Boolean virtualMeeting = false;

	// Only transient data fields below

	
	private List<Integer> attendeesIdList = new ArrayList<Integer>();
	private Integer patientSummaryId;
	private Integer newAttendeeId;
	private String action;
	private String selectedHospital;
	private String specialityFilter;
	private String hospitalFilter;
	
	private boolean prgRedirect = false;


	public MeetingSchedule() {
		super();
	}

	/**
	 * Stores the caller's attendees list directly, so later changes to that list also change this
	 * entity's attendees.
	 */
	public MeetingSchedule(String speciality, String dayOfWeek, String startTime, String endTime, 
			String specialityDescription, String location, String formPath, PatientSummary patientSummary, 
			List<User> attendees, Hospitals hospital, boolean virtualMeeting) {
		super();
		this.speciality = speciality;
		this.dayOfWeek = dayOfWeek;
		this.startTime = startTime;
		this.endTime = endTime;
		this.specialityDescription = specialityDescription;
		this.location = location;
		this.formPath = formPath;
		this.patientSummary = patientSummary;
		this.attendees = attendees;
		this.hospital = hospital;
		this.virtualMeeting = virtualMeeting;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	@Column(name = "speciality")
	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	
	@Column(name = "day_of_week")
	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	@Column(name = "start_time")
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	@Column(name = "end_time")
	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	@Column(name = "speciality_description")
	public String getSpecialityDescription() {
		return specialityDescription;
	}

	public void setSpecialityDescription(String specialityDescription) {
		this.specialityDescription = specialityDescription;
	}

	@Column(name = "meeting_location")
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Column(name = "formPath")
	public String getFormPath() {
		return formPath;
	}

	public void setFormPath(String formPath) {
		this.formPath = formPath;
	}

	/**
	 * Loaded lazily, so reading it outside an open persistence context can fail unless it was
	 * fetched earlier.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ps_id")
	public PatientSummary getPatientSummary() {
		return patientSummary;
	}

	public void setPatientSummary(PatientSummary patientSummary) {
		this.patientSummary = patientSummary;
	}

	/**
	 * Loaded eagerly with the schedule through the join table "meeting_schedule_users".
	 * child_index stores each user's list position, so the saved order is kept on reload.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name="meeting_schedule_users", joinColumns = @JoinColumn(name = "meeting_schedule_id", nullable = false), 
	               inverseJoinColumns = @JoinColumn(name = "user_id", nullable = false))
	@OrderColumn(name = "child_index")	
	public List<User> getAttendees() {
		return attendees;
	}

	public void setAttendees(List<User> attendees) {
		this.attendees = attendees;
	}

	
	/**
	 * Lazy like patientSummary. Use selectedHospital or hospitalFilter for form input.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "hospital_id")
	public Hospitals getHospital() {
		return hospital;
	}
	
	public void setHospital(Hospitals hospital) {
		this.hospital = hospital;
	}
	
	/**
	 * Stored in column is_virtual_meeting. The getter returns the boxed value, which can be null.
	 */
	@Column(name = "is_virtual_meeting")
	public Boolean getVirtualMeeting() {
		return virtualMeeting;
	}

	public void setVirtualMeeting(Boolean virtualMeeting) {
		this.virtualMeeting = virtualMeeting;
	}
	
	
	// only Transient stuff below

	@Transient
	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	/**
	 * Holds a single user id from form input. The shown code never adds it to attendees.
	 */
	@Transient
	public Integer getNewAttendeeId() {
		return newAttendeeId;
	}

	public void setNewAttendeeId(Integer newAttendeeId) {
		this.newAttendeeId = newAttendeeId;
	}
	
	@Transient
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	@Transient
	public Integer getPatientSummaryId() {
		return patientSummaryId;
	}

	public void setPatientSummaryId(Integer patientSummaryId) {
		this.patientSummaryId = patientSummaryId;
	}

	/**
	 * Raw user ids from a form. The persisted attendees list is separate and is not updated from
	 * these ids here.
	 */
	@Transient
	public List<Integer> getAttendeesIdList() {
		return attendeesIdList;
	}

	public void setAttendeesIdList(List<Integer> attendeesIdList) {
		this.attendeesIdList = attendeesIdList;
	}

	@Transient
	public String getSelectedHospital() {
		return selectedHospital;
	}

	public void setSelectedHospital(String selectedHospital) {
		this.selectedHospital = selectedHospital;
	}

	@Transient
	public String getSpecialityFilter() {
		return specialityFilter;
	}

	public void setSpecialityFilter(String specialityFilter) {
		this.specialityFilter = specialityFilter;
	}

	@Transient
	public String getHospitalFilter() {
		return hospitalFilter;
	}

	public void setHospitalFilter(String hospitalFilter) {
		this.hospitalFilter = hospitalFilter;
	}

}
