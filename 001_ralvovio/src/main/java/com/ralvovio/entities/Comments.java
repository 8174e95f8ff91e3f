/*
 * JPA entity for one comment in the comments table, written either on a patient's details page
 * (no consultation note id) or on a page of a form (consultation note id, page name and page
 * index). Patient, user and note are kept as plain ids, with the author's name and hospital
 * copied in. attachedNotes holds the name of a file uploaded with the comment, and
 * notifyingUsers the users told about it. Every new comment gets a random guid at construction,
 * so the guid can link an uploaded document to the comment before the comment is saved.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@Entity
@Table(name = "comments")
public class Comments implements Serializable {

	private static final long serialVersionUID = 6322484017914553184L;

	private Integer commentsId;
	private String comment;
	private Integer userId;
	private String userName;
	private String hospitalCode;
	private Date dateOfComment;
	private Integer patientId;
	private String pageName;
	private Integer consultationNoteId;
	private String attachedNotes;
	private String guid = UUID.randomUUID().toString();
	private Integer formPageIndex;
	private String notifyingUsers;

	public Comments() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "comments_id", nullable = false, updatable = false)
	public Integer getCommentsId() {
		return commentsId;
	}

	public void setCommentsId(Integer commentsId) {
		this.commentsId = commentsId;
	}

	@Column(name = "comments_comment", columnDefinition = "TEXT")
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Column(name = "comments_userId")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Column(name = "comments_userName")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Column(name = "comments_hospitalCode")
	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	@Column(name = "comments_date")
	public Date getDateOfComment() {
		return dateOfComment;
	}

	public void setDateOfComment(Date dateOfComment) {
		this.dateOfComment = dateOfComment;
	}

	@Column(name = "comments_patientId")
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	@Column(name = "comments_pageName")
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	@Column(name = "comments_cnId")
	public Integer getConsultationNoteId() {
		return consultationNoteId;
	}

	public void setConsultationNoteId(Integer consultationNoteId) {
		this.consultationNoteId = consultationNoteId;
	}

	@Column(name = "comments_attachedNotes", length = 1024)
	public String getAttachedNotes() {
		return attachedNotes;
	}

	public void setAttachedNotes(String attachedNotes) {
		this.attachedNotes = attachedNotes;
	}

	@Column(name = "comments_guid")
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Column(name = "comments_formPageIndex")
	public Integer getFormPageIndex() {
		return formPageIndex;
	}

	public void setFormPageIndex(Integer formPageIndex) {
		this.formPageIndex = formPageIndex;
	}

	@Column(name = "comments_notifyingUsers", length = 2048)
	public String getNotifyingUsers() {
		return notifyingUsers;
	}

	public void setNotifyingUsers(String notifyingUsers) {
		this.notifyingUsers = notifyingUsers;
	}
}
