/*
 * Patient data access contract. It covers counts, lookups by hospital number, NHS number, GUID or
 * consultation note, duplicate checks, several search forms and monthly statistics. Searches
 * return either Patient entities or raw Object[] rows. Some methods return only ids, or id-to-name
 * and id-to-GUID maps, for lighter listings.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PatientDAO  extends DataAccessObject<Patient> {

	int getPatientCount();
	
	Integer getPatientCount(String tumourGroup);

	Patient getPatientByHospitalNo(String mrn);

	List<Patient> lsitPatientByHospitalNo(List<String> mrn);

	List<Patient> getPatientsByUser(User user);
	Patient getPatientFromConsultationNoteId(Integer consultationNoteId);

	Patient getPatientByNhsNumber(String nhsNumber);

	List<Integer> listPatientIdByHospitalNumber(String hospitalNumber);
	List<Integer> listPatientIdByNhsNumber(String nhsNumber);

	/**
	 * Both duplicate checks take a patient id alongside the number, and they return the matching
	 * patients as a list.
	 */
	List<Patient> checkIfDuplicateHospitalNum(String hospitalNumber,Integer patientId);
	List<Patient> checkIfDuplicateNhsNum(String nhsNumber, Integer patientId);
	
	Patient getPatientByGuid(String guid);

	List<Patient> listReferredPatients();

	List<Patient> list(String name, String nhsNumber, String hospitalNumber, Date dob);
	
	List<Patient> findInNextMeeting(String name, String nhsNumber, String hospitalNumber, Date dob, String primarySite);		

	List<Patient> getPatientsForMeetingTrackingReport(List<Integer> patientsNotToFetchList, String speciality, User primaryClinican,Date addedDate);
	
	List<Object[]> findExisting(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, Integer firstResult, Integer maxResult, boolean fetchOnlyReferrals);
	
	/**
	 * Count companion to findExisting. It takes the same search fields except firstResult and
	 * maxResult, so a filter added to one needs adding to the other.
	 */
	Integer findExistingCount(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId, boolean fetchOnlyReferrals);
		
	List<Object[]> getPatientsToBeInList(Set<Integer> patientsToBeInList);

	/**
	 * Combines a set of patient ids with several filters, including a boolean isAdmin flag and an
	 * Integer maxResult, and returns raw rows.
	 */
	List<Object[]> list(Set<Integer> patientsInMeeting, boolean isAdmin, String sortProp, String sortOrder, Integer firstResult, Integer maxResult, String primarySite);

	Integer getNumberOfPatientsAddedByMonth(Date startDate, Date endDate);

	Integer getNumberOfReferralsAddedByMonth(Date startDate, Date endDate);

	List<Patient> listExistingPatients(String name, String nhsNumber, Date dob, String[] referredTo, String[] referredFrom, String primarySite, String patientStatus, Integer[] referralStatus);

	boolean checkPatientHasUserRole(User user, Integer patientId);

	/**
	 * Returns a Patient, whereas ConsultationNoteDAO.saveOrUpdate returns void.
	 */
	Patient saveOrUpdate(Patient patient);

	List<Object[]> listPatientIdNameMap(List<Integer> patientIds);

	Map<Integer, String> getPatientIdGuidMap(List<Integer> patientIds);

	List<Object[]> findNotReferredPatients(String name, String nhsNumber, String hospitalNumber, Date dob, String primaryClinician, String primarySite, String patientStatus, Integer userId);

	List<Patient> getPatientsAfter(Date lastResetDate);
	


	
}
