/*
 * Declares the queries on imaging status records. Most are keyed by accession number together with
 * a note id, patient id or hospital code. Others use NHS numbers, a transfer method and age, a
 * consultation note, a care spell or status codes, and one updates a record.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface ImagingStatusDAO extends DataAccessObject<ImagingStatus> {

	boolean isImageArrived(final String accessionNumber, final Integer consultationNoteId);

	ImagingStatus loadRecordByAccessionNum(final String accessionNumber, final Integer consultationNoteId);

	/**
	 * Deprecated lookup by accession number alone; the other accession lookups also take a note id,
	 * patient id or hospital code.
	 */
	@Deprecated
	ImagingStatus loadRecordByAccessionNumber(final String accessionNumber);
	
	ImagingStatus getImgStatusByAccessionNumAndPatientId(final String accessionNumber, final Integer patientId);

	ImagingStatus loadRecordByAccessionNumber(String accessionNumber,String remoteHospitalOrgCode);

	List<ImagingStatus> loadTransferInProgressImages(String imageTransferMethod, Integer maxHours);

	ImagingStatus checkConsultationNotePresent(Integer consultationNoteId);

	void updateImagingStatus(ImagingStatus readImagingStatus);

	List<ImagingStatus> getImgStatusByPatientIdAndCarespellId(final Integer patientId, final Integer carespellId);

	List<ImagingStatus> loadIEPRequestedImagingStatus(List<String>nhsNumbers);

	/**
	 * Takes the wanted statuses as an Integer array and returns the records that have them.
	 */
	List<ImagingStatus> loadImagingBasedOnStatus(Integer[] statuses);

}
