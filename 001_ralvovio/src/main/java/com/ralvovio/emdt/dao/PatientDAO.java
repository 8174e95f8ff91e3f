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
	
	Integer getPatientCount(String hospitalNo);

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

	List<Patient> list(String firstName, String lastName, String hospitalNo, Date dateOfBirth);
	
	List<Patient> findInNextMeeting(String firstName, String lastName, String hospitalNo, Date dateOfBirth, String nhsNumber);		

	List<Patient> getPatientsForMeetingTrackingReport(List<Integer> patientIds, String speciality, User reporter,Date discussedDate);
	
	List<Object[]> findExisting(String firstName, String lastName, String hospitalNo, Date dateOfBirth, String nhsNumber, String postCode, String speciality, Integer clinicId, Integer hospitalId, Integer resultsRequired, boolean active);
	
	/**
	 * Count companion to findExisting. It takes the same search fields except hospitalId and
	 * resultsRequired, so a filter added to one needs adding to the other.
	 */
	Integer findExistingCount(String firstName, String lastName, String hospitalNo, Date dateOfBirth, String nhsNumber, String postCode, String speciality, Integer clinicId, boolean active);
		
	List<Object[]> getPatientsToBeInList(Set<Integer> patientsToBeInList);

	/**
	 * Combines a set of patient ids with several filters, including a boolean pressure flag and an
	 * Integer percentage, and returns raw rows.
	 */
	List<Object[]> list(Set<Integer> patientsIdSet, boolean pressure, String hospitalNo, String nhsNo, Integer userId, Integer percentage, String migration);

	Integer getNumberOfPatientsAddedByMonth(Date startDate, Date endDate);

	Integer getNumberOfReferralsAddedByMonth(Date startDate, Date endDate);

	List<Patient> listExistingPatients(String firstName, String lastName, Date dateOfBirth, String[] params, String[] params2, String postCode, String code, Integer[] patientIds);

	boolean checkPatientHasUserRole(User user, Integer roleId);

	/**
	 * Returns a Patient, whereas ConsultationNoteDAO.saveOrUpdate returns void.
	 */
	Patient saveOrUpdate(Patient patient);

	List<Object[]> listPatientIdNameMap(List<Integer> patientIds);

	Map<Integer, String> getPatientIdGuidMap(List<Integer> patientIds);

	List<Object[]> findNotReferredPatients(String firstName, String lastName, String hospitalNo, Date dateOfBirth, String nhsNumber, String dob, String speciality, Integer id);

	List<Patient> getPatientsAfter(Date lastResetDate);
	


	
}
