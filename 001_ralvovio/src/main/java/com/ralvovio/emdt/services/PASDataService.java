package com.ralvovio.emdt.services;

import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;

import java.util.List;

/**
 * Service for retrieving PAS data.
 * 
 */
public interface PASDataService {

	/**
	 * @return true if and only if the PAS data is enabled.
	 */
	boolean isEnabled();

	/**
	 * Searches for PAS data matching the patient search query.
	 * 
	 * @param patientSearchQuery The patient search query string.
	 * @return A List of PASData records.
	 */
	List<PASData> findPASData(String patientSearchQuery);

	/**
	 * Find the PAS data records of the patients in clinics feed.
	 * 
	 * @return A List of PASData records.
	 */
	List<PASData> findPatientsInClinicsFeed();
	
	/**
	 * Find PAS data records for the given patient.
	 * 
	 * @param patient The patient.
	 * @return A List of PASData records.
	 */
	List<PASData> findPASData(Patient patient);	
}
