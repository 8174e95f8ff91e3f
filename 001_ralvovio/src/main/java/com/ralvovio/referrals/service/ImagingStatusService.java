/*
 * Declares the imaging status operations: checking whether an image has arrived, loading and
 * saving ImagingStatus records, reading transfer methods and their mappings by organisation code,
 * saving transfer logs, and adding a patient to a meeting.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.entities.imaging.ImagingStatus;

import java.util.List;

public interface ImagingStatusService {
	public boolean checkIfImageArrived(String accessionNumber, Integer consultationNoteId);

	/**
	 * This method and getImgStatusByAccessionNumAndPatientId take an accession number with a note id
	 * and a patient id respectively, and each returns a single ImagingStatus.
	 */
	public ImagingStatus loadRecordByAccessionNum(
			final String accessionNumber, final Integer consultationNoteId);

	public ImagingStatus getImgStatusByAccessionNumAndPatientId(
			final String accessionNumber, final Integer patientid);

	public void saveImageStatusDetails(final List<ImagingStatus> imgStatus);

	public List<ImageTransferMapping> loadImgTransferMethodsByOrgCode(
			String orgCode);

	public ImageTransferMethod getImgTransMethod(String transferCode);

	public void saveImageStatus(ImagingStatus imgStatus);

	public ImagingStatus checkConsultationNotePresent(Integer noteId);

	public void updateImagingStatus(ImagingStatus imagingStatus);

	/**
	 * Used to add selected patient to selected meeting.
	 * 
	 * @param patient
	 *            the patient
	 * @param accessionNumber
	 *            image accession number
	 * @param loggedInUser
	 *            logged in user
	 */
	void addPatientToMeeting(Patient patient, String accessionNumber,
			User loggedInUser);

	/**
	 * Overloaded: this version takes only an accession number, and the other also takes a hospital
	 * organisation code.
	 */
	public ImagingStatus loadRecordByAccessionNumber(String accessionNumber);

	public Integer getMaxhoursByTransferCode(String code);

	public ImagingStatus loadRecordByAccessionNumber(
			final String accessionNumber, final String code);

	public void saveImageTransferLogDAO(ImageTransferLog imageTransferLog);

	public List<ImageTransferMethod> listImageTransferMethod();

	/**
	 * Filters images in progress by both transfer method code and age in hours.
	 */
	public List<ImagingStatus> loadTransferInProgressImages(String imgTransCode,
			Integer maxHours);

	public List<ImagingStatus> loadImagingBasedOnStatus(
			Integer statusIDs[]);

	/**
	 * Takes NHS numbers as a list, unlike the lookups above that take a single accession number.
	 */
	public List<ImagingStatus> loadIEPRequestedImagingStatus(List<String> nhsNumbers);

}
