/*
 * Holds the display data for one imaging request attached to a patient's referral. It is a plain
 * bean with no behaviour of its own: callers fill it through the setters, and callers read it back
 * through the getters. Identifiers, names and dates come in as separate fields, and nothing in the
 * class keeps them consistent with each other, for example status against statusDescription.
 */
package com.ralvovio.referrals.dto;

import java.util.Date;

public class ImagingStatusDTO {
	
	private Integer formId; 
	private Integer noteId;
	private String formName; 
	private String accessionNum;
	private String description;
	/**
	 * The setter stores the caller's array itself and the getter hands that same array back, so
	 * changing its elements after setting also changes what this object reports.
	 */
	private String[] reportNames;
	private Date requestedDate;
	private Date arrivedDate;
	private String statusDescription;
	/**
	 * A numeric code kept beside statusDescription; the class never derives one from the other, so
	 * whoever sets one must set the matching other.
	 */
	private Integer status;
	private Date dateOfScan;
	private Integer maxHours;
	/**
	 * This is a primitive long, so it reads 0 when never set, while every other field here reads
	 * null; a 0 therefore cannot be told apart from "not filled in".
	 */
	private long elapsedTime;
	/**
	 * Held as ready-made text rather than a Date, so the class does no formatting or parsing and
	 * shows exactly what the setter was given.
	 */
	private String inProgressSinse;
	private String noteGuid;
	
	public Date getDateOfScan() {
		return dateOfScan;
	}
	public void setDateOfScan(Date dateOfScan) {
		this.dateOfScan = dateOfScan;
	}
	public Integer getFormId() {
		return formId;
	}
	public void setFormId(Integer formId) {
		this.formId = formId;
	}
	public Integer getNoteId() {
		return noteId;
	}
	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public String getAccessionNum() {
		return accessionNum;
	}
	public void setAccessionNum(String accessionNum) {
		this.accessionNum = accessionNum;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String[] getReportNames() {
		return reportNames;
	}
	public void setReportNames(String[] reportNames) {
		this.reportNames = reportNames;
	}
	public Date getRequestedDate() {
		return requestedDate;
	}
	public void setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
	}
	public Date getArrivedDate() {
		return arrivedDate;
	}
	public void setArrivedDate(Date arrivedDate) {
		this.arrivedDate = arrivedDate;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getMaxHours() {
		return maxHours;
	}
	public void setMaxHours(Integer maxHours) {
		this.maxHours = maxHours;
	}
	public long getElapsedTime() {
		return elapsedTime;
	}
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public String getInProgressSinse() {
		return inProgressSinse;
	}
	public void setInProgressSinse(String inProgressSinse) {
		this.inProgressSinse = inProgressSinse;
	}
	public String getNoteGuid() {
		return noteGuid;
	}
	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}
	
}
