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
	 * @param toUsersArray
	 *            the recipient user names.
	 * @param loggedInUser
	 *            the logged in user.
	 * @param isCoordinator
	 *            indicating coordinator or not
	 * @return the patient count.
	 */
	public Integer[] getPatientCount(String[] toUsersArray,
			User loggedInUser, boolean isCoordinator);

	/**
	 * Gets the patient count based on national.
	 * 
	 * @param currentUserName
	 *            the current user names.
	 * @return the patient count based on national.
	 */
	public Integer[] getPatientCount(String[] currentUserName);

	/**
	 * Gets the clinicianCount.
	 * 
	 * @param toUsersArray
	 *            the recipient user names.
	 * @param loggedInUser
	 *            the logged in user.
	 * @param isCoordinator
	 *            the coordinator flag.
	 * @return the clinicianCount based on national.
	 */
	public Map<String, Integer> getPrimaryClinicianNationalPatientCount(
			String[] toUsersArray, User loggedInUser, boolean isCoordinator);

	/**
	 * 
	 * @param toUsersArray
	 *            String
	 * @param loggedInUser
	 *            User
	 * @param isCoordinator
	 *            Boolean
	 * @return Integer
	 */
	Integer getPatientsAssignedCount(String[] toUsersArray, User loggedInUser,
			boolean isCoordinator);

}
