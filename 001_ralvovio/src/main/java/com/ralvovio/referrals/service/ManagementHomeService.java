package com.ralvovio.referrals.service;

import com.ralvovio.entities.User;

import java.util.Map;

/**
 * The Interface ManagementHomeService.
 * 
 */
public interface ManagementHomeService extends PatientSearchService {

	/**
	 * Get Patient count.
	 * 
	 * @param statusArray
	 *            the status array.
	 * @param loggedInUser
	 *            the logged in user.
	 * @param onlySubordinates
	 *            indicating sub user added or not
	 * @return the patient count.
	 */
	public Integer[] getPatientCount(String[] statusArray,
			User loggedInUser, boolean onlySubordinates);

	/**
	 * Gets the patient count based on national.
	 * 
	 * @param status
	 *            the status.
	 * @return the patient count based on national.
	 */
	public Integer[] getPatientCount(String[] status);

	/**
	 * Gets the clinicianCount.
	 * 
	 * @param status
	 *            the status.
	 * @param loggedInUser
	 *            the logged in user.
	 * @param onlySubordinates
	 *            the only subordinates.
	 * @return the clinicianCount based on national.
	 */
	public Map<String, Integer> getPrimaryClinicianNationalPatientCount(
			String[] status, User loggedInUser, boolean onlySubordinates);

	/**
	 * 
	 * @param patientStatus
	 *            String
	 * @param loggedInUser
	 *            User
	 * @param onlySubordinates
	 *            Boolean
	 * @return Integer
	 */
	Integer getPatientsAssignedCount(String[] patientStatus, User loggedInUser,
			boolean onlySubordinates);

}
