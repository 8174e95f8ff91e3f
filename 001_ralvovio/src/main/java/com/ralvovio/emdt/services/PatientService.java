/*
 * Defines the patient operations the application calls: lookups by id, guid, NHS or hospital
 * number, searches that return either Patient entities or flattened PatientsResultsDto rows (one
 * per patient and care spell), duplicate-number checks, saving, and patient counts and limits.
 * Search results come from the DAO as raw rows or entities. They pass through
 * convertdetailstoPatientsResultsDto or convertPatientstoResultsDto to become DTOs, which
 * getDisplayList and getPatientsByCarespellMap can then reshape. findExisting and
 * findExistingCount take the same filters, so a caller can page through results and also show a
 * total. Before creating a patient, a caller can check isCreatePatientAllowed and both
 * duplicate-number checks, then call saveOrUpdate.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientNotes;
import com.ralvovio.entities.User;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Patient Service Interface class
 *
 */
public interface PatientService {

	/**
	 * Returns every patient straight from the DAO, with no filtering or paging.
	 */
	List<Patient> list();
	
	/**
	 * Loads one patient by its numeric id through the DAO's load; getPatientByGuid is the lookup
	 * by guid string.
	 */
	Patient getPatientById(Integer id);
	
	/**
	 * Lists the patients the DAO links to the given user.
	 */
	List<Patient> getPatientsByUser(User user);
	
	/**
	 * Lists all of the patients with referrals
	 */
	List<Patient> listReferredPatients();
	/**
	 * Lists patients with the specified name, NHS number, hospital number & dob
	 * 
	 * @param name Patient name
	 * @param nhsNumber Patient NHS number
	 * @param hospitalNumber Patient hospital number
	 * @param dob Patient date of birth
	 * @return List of matched patients
	 */
	List<Patient> list(String name, String nhsNumber, String hospitalNumber, Date dob);
	
	/**
	 * Lists the patients matching the search parameters, one entry per patient and care spell.
	 * 
	 * @param name Patient name
	 * @param nhsNumber Patient NHS number
	 * @param hospitalNumber Patient hospital number
	 * @param dob Patient date of birth
	 * @return List of matched patients
	 */
	List<PatientsResultsDto> findExisting(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, Integer firstResult, Integer maxResult, boolean fetchOnlyReferrals);

	/**
	 * Counts the patients matching the search parameters of findExisting
	 * @return
	 */
	Integer findExistingCount(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, boolean fetchOnlyReferrals);

	/**
	 * Returns the 'patients.maxlimit' setting, or 1000 if it is not a number
	 * @return
	 */
	Integer getPatientMaxLimit();

	/**
	 * Return list of patients by search parameters in next meeting
	 * @param name
	 * @param nhsNumber
	 * @param hospitalNumber
	 * @param dob
	 * @return
	 */
	List<PatientsResultsDto> findInNextMeeting(String name, String nhsNumber, String hospitalNumber, Date dob, String primarySite, boolean setLastDiscussedAtMeetingDate);

	/**
	 * Converts the patients to result DTOs, keyed by patient ID
	 * @param patientList
	 * @return
	 */
	Map<Integer, PatientsResultsDto> convertPatientstoResultsDto(List<Patient> patientList);
	
	/**
	 * Converts rows of patient details to result DTOs
	 * @param patientDetailsList
	 * @return
	 */
	List<PatientsResultsDto> convertdetailstoPatientsResultsDto(List<Object[]> patientDetailsList);
	
	/**
	 * Finds the patient with the given NHS number
	 * @param nhsNo
	 * @return
	 */
	Patient searchByNhsNumber(String nhsNo);

	/**
	 * Checks if Patient Hospital Number exists
	 * 
	 * If it does then it checks whether the ID matches the supplied patient. If so, then 
	 * the function returns false, otherwise true
	 * 
	 * @param p Patient object
	 * @return True if the hospital number is duplicated, otherwise false
	 */
	boolean checkIfHospitalNumberExists(Patient p);

	/**
	 * Checks if Patient NHS Number exists
	 * 
	 * If it does then it checks whether the ID matches the supplied patient. If so, then 
	 * the function returns false, otherwise true
	 * 
	 * @param p Patient object
	 * @return True if the NHS number is duplicated, otherwise false
	 */
	
	boolean checkIfNhsNumberExists(Patient p);

	/**
	 * Persists the patient - either as a new Patient or an
	 * updated patient if already exists.
	 * @param patient
	 * @return
	 */

	Patient saveOrUpdate(Patient patient);
	
	/**
	 * Specifies whether another patient may be created, given the maximum number of patients
	 * set in the access properties.
	 * @return
	 */
	boolean isCreatePatientAllowed();

	/**
	 * Makes a Patient <b>detached</b> from the session.
	 * @param patient
	 */
	void evict(Patient patient);

	/**
	 * @param patientId Notes are attached against this patient ID
	 * @return List of notes attached to this patient
	 */
	@Deprecated
	List<PatientNotes> getPatientNotesByPatientId(Integer patientId);
	/**
	 * Lists the given meeting patients together with the matching patients, keeping only
	 * the latest care spell for each patient, as PatientsResultsDto
	 * @return
	 */
	List<PatientsResultsDto> listPatientsInMeetingResult(Set<Integer> patientsInMeeting, boolean isAdmin, String sortProp, String sortOrder, int firstResult, int maxResult, String primarySite);
	
	/**
	 * Counts the patients in the given tumour group
	 * 
	 * @param tumourGroup
	 * @return
	 */
	Integer getPatientCount(String tumourGroup);
	
	/**
	 * Gets EMDT patient count
	 * @return
	 */
	int getPatientCount();

	/**
	 * Returns a single patient for the hospital number, whereas checkIfHospitalNumberExists lists
	 * every matching id, so use that one when duplicates matter.
	 */
	Patient getPatientByHospitalNo(String hospitalNo);
	
	/**
	 * Checks to see if the given user already has a role on the given Patient.
	 * @param user
	 * @param patientId
	 * @return True if the user has a role on that Patient, otherwise false.
	 */
	boolean checkPatientHasUserRole(User user, Integer patientId);
	
	/**
	 * Groups result rows by patient id, and each list keeps that patient's care-spell rows in
	 * input order. For example, one patient found under two care spells gives a list of two.
	 */
	Map<Integer, List<PatientsResultsDto>> getPatientsByCarespellMap(List<PatientsResultsDto> patients);
	
	/**
	 * Returns a list of patients after the provided date.
	 * @param lastUpdated
	 * @return
	 */
	List<Patient> getPatientsAfter(Date lastUpdated);
	/**
	 * Loads the patients whose ids are in the list, with no other search criteria.
	 */
	List<Patient> list(List<Integer> patientIds);
	
	/**
	 * Searches patients, keeping only the latest care spell for each patient
	 * @param name
	 * @param nhsNumber
	 * @param hospitalNumber
	 * @param dob
	 * @param primaryClinician
	 * @param primarySite
	 * @param patientStatus
	 * @param userId
	 * @param firstResult
	 * @param maxResult
	 * @param fetchOnlyReferrals
	 * @return
	 */
	List<PatientsResultsDto> searchMeetingPatiets(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite,String patientStatus,Integer userId,Integer firstResult, Integer maxResult,boolean fetchOnlyReferrals);
	
	/**
	 * Returns raw rows for the given patient ids in the 16-column layout that
	 * convertdetailstoPatientsResultsDto reads. listPatientsInMeetingResult appends more rows to
	 * the returned list, so it must be modifiable.
	 */
	List<Object[]> getPatientsToBeInList(Set<Integer> patientsInMeeting);
	
	/**
	 * Finds a patient by the guid string that result DTOs and getDisplayList carry.
	 */
	Patient getPatientByGuid(String patientGuid);
	
	/**
	 * Maps each given patient id to its guid in one DAO call.
	 */
	Map<Integer, String> getPatientIdGuidMap(List<Integer> idList);
	
	/**
	 * Retrieves the patient display list (the patient guids) for the given list of patients DTO
	 * @param patientsList - current patient list for which display list is required.
	 * @return
	 */
	List<String> getDisplayList(List<PatientsResultsDto> patientsList);
	
	
}
