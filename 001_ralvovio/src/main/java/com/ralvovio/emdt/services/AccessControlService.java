package com.ralvovio.emdt.services;

import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;

/**
 * Interface for various service methods relating to various access permission checks
 */
public interface  AccessControlService {
	/**
	 * Determines whether the current user has access to another user's details (eg. when editing user details)
	 * @param currentUser
	 * @param userBeingEdited
	 * @return true if access is granted
	 */
	public boolean userAccess(User currentUser, User userBeingEdited);

	
	/**
	 * Determines whether the current user has access to a patient
	 * @param currentUser
	 * @param currentPatient
	 * @return true if access is granted
	 */
	public boolean patientAccess(User currentUser, Patient currentPatient);

	
	/**
	 * Determines whether a user has access to a meeting
	 * @param currentUser
	 * @param currentMeeting
	 * @param currentItem
	 * @return true if access is granted
	 */
	public boolean meetingAccess(User currentUser, Meeting currentMeeting, MeetingItem currentItem);

}
