/*
 * JPA entity describing one file uploaded for a patient: its stored file name, title, category,
 * who uploaded it and when. Patient, note and comment are linked by guid strings; a file attached
 * to a comment carries the comment's guid, one attached to a form field the note's guid. The
 * upload screens also use the object as a form bean, so it carries transient upload state: the
 * uploaded MultipartFile, the id of the user chosen as uploader, the upload date typed as text,
 * and, once listed, the file on disk and its size as display text.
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

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import org.springframework.web.multipart.MultipartFile;

@Entity
@Table(name = "patient_document_metadata")
public class PatientDocumentMetaData implements Serializable {

	private static final long serialVersionUID = -2715519735542120834L;

	private Integer id;
	private String title;
	private String category;
	private User uploadedBy;
	private Date uploadedOn;
	private String fileName;
	private String patientGuid;
	private String noteGuid;
	private String commentsGuid;

	/**
	 * Upload state only, never stored. The multipart file is not serializable, so it is dropped
	 * when the object is serialized with a session.
	 */
	private transient MultipartFile file;
	private Integer selectedUser;
	private String uploadedOnStr;
	private File attachedDocument;
	private String fileSize;

	public PatientDocumentMetaData() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "pdmd_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "pdmd_title")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "pdmd_category")
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Loaded with the row, so lists of documents can show the uploader after the entity manager
	 * has been cleared.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "pdmd_uploadedBy")
	public User getUploadedBy() {
		return uploadedBy;
	}

	public void setUploadedBy(User uploadedBy) {
		this.uploadedBy = uploadedBy;
	}

	@Column(name = "pdmd_uploadedOn")
	public Date getUploadedOn() {
		return uploadedOn;
	}

	public void setUploadedOn(Date uploadedOn) {
		this.uploadedOn = uploadedOn;
	}

	@Column(name = "pdmd_fileName", length = 512)
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Column(name = "pdmd_patientGuid")
	public String getPatientGuid() {
		return patientGuid;
	}

	public void setPatientGuid(String patientGuid) {
		this.patientGuid = patientGuid;
	}

	@Column(name = "pdmd_noteGuid")
	public String getNoteGuid() {
		return noteGuid;
	}

	public void setNoteGuid(String noteGuid) {
		this.noteGuid = noteGuid;
	}

	@Column(name = "pdmd_commentsGuid")
	public String getCommentsGuid() {
		return commentsGuid;
	}

	public void setCommentsGuid(String commentsGuid) {
		this.commentsGuid = commentsGuid;
	}

	@Transient
	public MultipartFile getFile() {
		return file;
	}

	public void setFile(MultipartFile file) {
		this.file = file;
	}

	/**
	 * Id of the user the upload is recorded against; the upload code loads that user into
	 * uploadedBy.
	 */
	@Transient
	public Integer getSelectedUser() {
		return selectedUser;
	}

	public void setSelectedUser(Integer selectedUser) {
		this.selectedUser = selectedUser;
	}

	/**
	 * Upload date as typed on the form, in day/month/year form; when set it is parsed into
	 * uploadedOn.
	 */
	@Transient
	public String getUploadedOnStr() {
		return uploadedOnStr;
	}

	public void setUploadedOnStr(String uploadedOnStr) {
		this.uploadedOnStr = uploadedOnStr;
	}

	/**
	 * The stored file, set when documents are listed from the notes or comments directory; null
	 * otherwise.
	 */
	@Transient
	public File getAttachedDocument() {
		return attachedDocument;
	}

	public void setAttachedDocument(File attachedDocument) {
		this.attachedDocument = attachedDocument;
	}

	@Transient
	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
