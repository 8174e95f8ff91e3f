/*
 * Maps one row of IMAGING_STATUS per requested image study: the accession number, the numeric
 * transfer status (the ReferralsUtil IMAGE_STATUS_* codes), when the request started and last
 * changed, the transfer method, the consultation note, patient, hospital, user and carespell it
 * belongs to, and whether the delayed-transfer notice has been sent. The annotations sit on the
 * getters, so the provider uses property access. The three relations are loaded eagerly because
 * the DAOs clear their entity manager before callers read patient, hospital or method. The error
 * description is @Transient: it only carries a message from the code that sets it to the transfer
 * log, note or e-mail built from the same instance, and is not stored.
 */
package com.ralvovio.entities.imaging;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;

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

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "IMAGING_STATUS")
public class ImagingStatus implements Serializable {

	private static final long serialVersionUID = -6243874309180935612L;

	private Integer id;

	private String accessionNumber;

	private Integer currentStatus;

	private Date startDate;

	private Date lastModifiedDate;

	private ImageTransferMethod imageTransferMethod;

	private Integer noteId;

	private Patient patient;

	private Hospitals hospital;

	private Integer userId;

	/**
	 * False until the delayed-transfer notice for this request has gone out; the in-progress
	 * lookup only picks rows still false.
	 */
	private boolean notified;

	private Integer carespellId;

	private String errorDescription;

	public ImagingStatus() {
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

	@Column(name = "accession_number", length = 100)
	public String getAccessionNumber() {
		return accessionNumber;
	}

	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}

	@Column(name = "current_status")
	public Integer getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(Integer currentStatus) {
		this.currentStatus = currentStatus;
	}

	@Column(name = "start_date")
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Column(name = "last_modified_date")
	public Date getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(Date lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "image_transfer_method_id")
	public ImageTransferMethod getImageTransferMethod() {
		return imageTransferMethod;
	}

	public void setImageTransferMethod(ImageTransferMethod imageTransferMethod) {
		this.imageTransferMethod = imageTransferMethod;
	}

	@Column(name = "note_id")
	public Integer getNoteId() {
		return noteId;
	}

	public void setNoteId(Integer noteId) {
		this.noteId = noteId;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "patient_id")
	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	/**
	 * The hospital the images are requested from; its code is matched against the issuing
	 * authority of incoming status updates.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "hospital_id")
	public Hospitals getHospital() {
		return hospital;
	}

	public void setHospital(Hospitals hospital) {
		this.hospital = hospital;
	}

	/**
	 * Null or 0 when the change was made by a scheduled process rather than a user.
	 */
	@Column(name = "user_id")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Column(name = "notified", nullable = false)
	public boolean isNotified() {
		return notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}

	@Column(name = "carespell_id")
	public Integer getCarespellId() {
		return carespellId;
	}

	public void setCarespellId(Integer carespellId) {
		this.carespellId = carespellId;
	}

	@Transient
	public String getErrorDescription() {
		return errorDescription;
	}

	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

}
