/*
 * Maps one row of IMAGE_TRANSFER_LOG per event in the life of an image transfer: when it happened,
 * a readable description, the transfer method code, the user (null for the system), the image's
 * accession number, the patient and consultation note ids and any error text. The ids are plain
 * values, not relations, so a log entry outlives the records it names. The annotations sit on the
 * getters, so the provider uses property access.
 */
package com.ralvovio.entities.imaging;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "IMAGE_TRANSFER_LOG")
public class ImageTransferLog implements Serializable {

	private static final long serialVersionUID = 3917552416075823908L;

	private Integer id;

	private Date eventDate;

	private String eventDescription;

	private String transferMethod;

	private Integer userId;

	private String imageAccessionNumber;

	private Integer patientId;

	private Integer noteId;

	private String errorDescription;

	public ImageTransferLog() {
		super();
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

	@Column(name = "event_date")
	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	@Column(name = "event_description", length = 1000)
	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	/**
	 * The image transfer method code, such as iep or bbradauto.
	 */
	@Column(name = "transfer_method", length = 50)
	public String getTransferMethod() {
		return transferMethod;
	}

	public void setTransferMethod(String transferMethod) {
		this.transferMethod = transferMethod;
	}

	@Column(name = "user_id")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Column(name = "image_accession_number", length = 100)
	public String getImageAccessionNumber() {
		return imageAccessionNumber;
	}

	public void setImageAccessionNumber(String imageAccessionNumber) {
		this.imageAccessionNumber = imageAccessionNumber;
	}

	@Column(name = "patient_id")
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	@Column(name = "note_id")
	public Integer getNoteId() {
		return noteId;
	}

	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}

	@Column(name = "error_description", length = 4000)
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

}
