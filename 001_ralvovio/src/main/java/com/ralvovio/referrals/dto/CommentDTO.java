/*
 * Carries one comment notification: the text, who wrote it and when, the hospital, patient, form
 * and consultation note it belongs to, and any attached notes file. Instances sort newest first
 * through compareTo. Setting the attached notes also fills in their original name through
 * CommentUtils, so that name has no setter of its own.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.emdt.utils.CommentUtils;

import java.util.Date;

/**
 * 
 * DTO for comment notification details and then some...
 *
 */
public class CommentDTO implements Comparable<CommentDTO>{
	private String comment;
	private Integer hospitalId;
	private Integer userId;
	private Date dateOfComment;
	private String username;
	private String formName;
	private Integer consultationNoteId;
	private String hospitalCode;
	private Integer patientId;
	private String patientName;
	private String formLable;
	private String attachedNotes;
	/**
	 * Only setAttachedNotes writes this field, so it always reflects the latest attachedNotes
	 * value passed in.
	 */
	private String attachedNotesOriginalName;
	private Integer formPageIndex;
	private String notifyingUsers;
	/**
	 * The Guid strings sit alongside the Integer ids, and nothing here keeps them consistent with
	 * consultationNoteId or patientId.
	 */
	private String consultationNoteGuid;
	private String patientGuid;
	
	public String getComment() {
		return comment;
	}
	public String getPatientGuid() {
		return patientGuid;
	}
	public void setPatientGuid(String patientGuid) {
		this.patientGuid = patientGuid;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getHospitalCode() {
		return hospitalCode;
	}
	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Date getDateOfComment() {
		return dateOfComment;
	}
	public void setDateOfComment(Date dateOfComment) {
		this.dateOfComment = dateOfComment;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFormName() {
		return formName;
	}
	public void setFormName(String formName) {
		this.formName = formName;
	}
	public Integer getConsultationNoteId() {
		return consultationNoteId;
	}
	public void setConsultationNoteId(Integer consultationNoteId) {
		this.consultationNoteId = consultationNoteId;
	}
	
	public Integer getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(Integer hospitalId) {
		this.hospitalId = hospitalId;
	}
	public Integer getPatientId() {
		return patientId;
	}
	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}
	public String getPatientName() {
		return patientName;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public String getFormLable() {
		return formLable;
	}
	public void setFormLable(String formLable) {
		this.formLable = formLable;
	}

	@Override
	public int compareTo(CommentDTO o) {  
		// Compares the other comment's date with this one's, which reverses natural order so later
		// comments sort first. If this comment is later than o, the result is negative and this
		// comes before o. A null dateOfComment on either side throws NullPointerException. Equal
		// dates give 0, and a stable sort such as Collections.sort leaves such comments in input
		// order.
		return o.getDateOfComment().compareTo(this.getDateOfComment());  
	}
	
	public String getAttachedNotes() {
		return attachedNotes;
	}
	// Also derives the original file name of the attached notes
	public void setAttachedNotes(String attachedNotes) {
		this.attachedNotes = attachedNotes;
		// Runs on every call, including a null argument, so the derived name is recomputed
		// whenever the notes change.
		this.attachedNotesOriginalName = CommentUtils.convertFilenameToOriginal(attachedNotes);
	}
	public Integer getFormPageIndex() {
		return formPageIndex;
	}
	public void setFormPageIndex(Integer formPageIndex) {
		this.formPageIndex = formPageIndex;
	}
	public String getNotifyingUsers() {
		return notifyingUsers;
	}
	public void setNotifyingUsers(String notifyingUsers) {
		this.notifyingUsers = notifyingUsers;
	}
	public String getAttachedNotesOriginalName() {
		return attachedNotesOriginalName;
	}
	public String getConsultationNoteGuid() {
		return consultationNoteGuid;
	}
	public void setConsultationNoteGuid(String consultationNoteGuid) {
		this.consultationNoteGuid = consultationNoteGuid;
	}
	
}
