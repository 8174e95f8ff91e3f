/*
 * Carries the details of one meeting item for a patient report as a mutable bean: the meeting and
 * item identifiers and guids, the meeting's dates, title, speciality, hospital and location,
 * attendance, a summary view, blog comments, a response and the item's action state. Every field
 * is read and written only through its own getter and setter pair, and no logic ties one field to
 * another. Callers can therefore fill the fields in any order, and nothing checks one value
 * against another.
 */
package com.ralvovio.emdt.dto;

import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.entities.MeetingItemBlog;
import com.ralvovio.entities.MeetingResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;

public class PatientMeetingReportDto {
	/**
	 * Numeric identifiers sit alongside the string guids declared further down; the two kinds are
	 * set independently and nothing here keeps them in step.
	 */
	private Integer meetingId;
	private Integer itemId;
	
	/**
	 * meetingDate and meetingEndDate hold the Date references handed in, so later changes to those
	 * Date objects show through the getters.
	 */
	private Date meetingDate;
	private String meetingTitle;
	private String meetingSpeciality;
	private Date meetingEndDate; 
	private String meetingHospitalName; 
	private String meetingLocation;
	/**
	 * A primitive, so it reads false on a bean whose setNationalMeeting was never called.
	 */
	private boolean nationalMeeting;
	
	/**
	 * Starts as an empty HashMap, so getAttendeeAttendedMap returns a usable map before any setter
	 * call. setAttendeeAttendedMap then swaps in the caller's map reference, after which changes
	 * through either reference are seen by both.
	 */
	private Map<String, String> attendeeAttendedMap = new HashMap<String, String>();
	private Integer summaryId;

	/**
	 * view and summaryId are set separately and never compared, so a caller that changes one must
	 * keep the other consistent itself.
	 */
	private PatientSummaryView view;

	/**
	 * Plain string; nothing here checks or resolves it as a path.
	 */
	private String meetingFormPath;
	
	
	/**
	 * No default is given, so getBlogComments returns null until setBlogComments is called. Once
	 * it is set, iteration follows the ordering of the SortedSet the caller passed in.
	 */
	private SortedSet<MeetingItemBlog> blogComments;
	private MeetingResponse meetingResponse;
	private String meetingItemAction;
	/**
	 * A boxed Boolean, so it can hold null as well as true or false, unlike discussed and
	 * nationalMeeting, which are primitives that start as false.
	 */
	private Boolean meetingItemActionCompleted;
	private boolean discussed;
	
	private String meetingGuid;
	private String itemGuid;
	
	public Integer getMeetingId() {
		return meetingId;
	}
	
	public void setMeetingId(Integer meetingId) {
		this.meetingId = meetingId;
	}
	
	public Integer getItemId() {
		return itemId;
	}
	
	public void setItemId(Integer itemId) {
		this.itemId = itemId;
	}
	
	public Date getMeetingDate() {
		return meetingDate;
	}
	
	public void setMeetingDate(Date meetingDate) {
		this.meetingDate = meetingDate;
	}
	
	public String getMeetingTitle() {
		return meetingTitle;
	}
	
	public void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
	}
	
	public String getMeetingSpeciality() {
		return meetingSpeciality;
	}
	
	public void setMeetingSpeciality(String meetingSpeciality) {
		this.meetingSpeciality = meetingSpeciality;
	}
	
	public Date getMeetingEndDate() {
		return meetingEndDate;
	}
	
	public void setMeetingEndDate(Date meetingEndDate) {
		this.meetingEndDate = meetingEndDate;
	}
	
	public String getMeetingHospitalName() {
		return meetingHospitalName;
	}
	
	public void setMeetingHospitalName(String meetingHospitalName) {
		this.meetingHospitalName = meetingHospitalName;
	}
	
	public String getMeetingLocation() {
		return meetingLocation;
	}
	public void setMeetingLocation(String meetingLocation) {
		this.meetingLocation = meetingLocation;
	}
	
	public Map<String, String> getAttendeeAttendedMap() {
		return attendeeAttendedMap;
	}
	/**
	 * Stores the given reference as is, so passing null makes getAttendeeAttendedMap return null
	 * from then on.
	 */
	public void setAttendeeAttendedMap(Map<String, String> attendeeAttendedMap) {
		this.attendeeAttendedMap = attendeeAttendedMap;
	}
	
	public Integer getSummaryId() {
		return summaryId;
	}
	
	public void setSummaryId(Integer summaryId) {
		this.summaryId = summaryId;
	}
	
	public PatientSummaryView getView() {
		return view;
	}
	
	public void setView(PatientSummaryView view) {
		this.view = view;
	}
	
	 
	public SortedSet<MeetingItemBlog> getBlogComments() {
		return blogComments;
	}
	
	public String getMeetingFormPath() {
		return meetingFormPath;
	}

	public void setMeetingFormPath(String meetingFormPath) {
		this.meetingFormPath = meetingFormPath;
	}
	
	public void setBlogComments(SortedSet<MeetingItemBlog> blogComments) {
		this.blogComments = blogComments;
	}
	
	public MeetingResponse getMeetingResponse() {
		return meetingResponse;
	}
	
	public void setMeetingResponse(MeetingResponse meetingResponse) {
		this.meetingResponse = meetingResponse;
	}
	
	public String getMeetingItemAction() {
		return meetingItemAction;
	}
	public void setMeetingItemAction(String meetingItemAction) {
		this.meetingItemAction = meetingItemAction;
	}
	public Boolean getMeetingItemActionCompleted() {
		return meetingItemActionCompleted;
	}
	public void setMeetingItemActionCompleted(Boolean meetingItemActionCompleted) {
		this.meetingItemActionCompleted = meetingItemActionCompleted;
	}
	public boolean isDiscussed() {
		return discussed;
	}
	public void setDiscussed(boolean discussed) {
		this.discussed = discussed;
	}
	
	public String getMeetingGuid() {
		return meetingGuid;
	}
	
	public void setMeetingGuid(String meetingGuid) {
		this.meetingGuid = meetingGuid;
	}
	
	public String getItemGuid() {
		return itemGuid;
	}
	
	public void setItemGuid(String itemGuid) {
		this.itemGuid = itemGuid;
	} 
	
	public boolean isNationalMeeting() {
		return nationalMeeting;
	}

	public void setNationalMeeting(boolean nationalMeeting) {
		this.nationalMeeting = nationalMeeting;
	}
	
}
