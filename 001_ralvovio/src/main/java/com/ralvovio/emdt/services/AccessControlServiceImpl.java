/*
 * Decides whether a user may edit another user, see a patient, or open a meeting's attachments.
 * The patient and meeting checks first grant access to holders of broad roles from RolesService.
 * They then test the user and the staff linked to them through SupportingStaffService, and finally
 * fall back to meeting membership. meetingAccess reuses patientAccess for the item's patient, so
 * every patient rule also opens a meeting item.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.webapp.services.RolesService;
import com.ralvovio.webapp.services.SupportingStaffService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service implementation for methods relating to various access permission checks
 */
@Service("accessControlService")
public class AccessControlServiceImpl implements AccessControlService {
	@Autowired
	protected PatientDAO patientDao;
	@Autowired
	protected RolesService rolesService;
	/**
	 * Supplies two maps of related staff, keyed by user id with usernames as values. These let a
	 * user reach what their supporting and senior colleagues can reach.
	 */
	@Autowired
	protected SupportingStaffService supportingStaffService;
	@Autowired
	protected MeetingService meetingService;
		
	/**
	 * Determines whether the current user has access to another user's details (eg. when editing user details)
	 * @param currentUser
	 * @param userBeingEdited
	 * @return true if access is granted
	 */
	public boolean userAccess(User currentUser, User userBeingEdited) {
		// Compares usernames, not ids: editing yourself is always allowed, and editing anyone else
		// needs ROLE_ADMIN.
		if (!currentUser.getUsername().equals(userBeingEdited.getUsername()) &&
				!rolesService.doesUserHaveRole("ROLE_ADMIN", currentUser))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Determines whether the current user has access to a patient
	 * @param currentUser
	 * @param currentPatient
	 * @return true if access is granted
	 */
	public boolean patientAccess(User currentUser, Patient currentPatient) {
		// If user is in ROLE_ADMIN or ROLE_ACCESS_ALL_PATIENTS groups then they can always access patient notes
		if (rolesService.doesUserHaveRole("ROLE_ADMIN", currentUser) ||
				rolesService.doesUserHaveRole("ROLE_ACCESS_ALL_PATIENTS", currentUser))
			return true;
		else {
			// Loads the supporting staff and senior staff of the current User
			Map<Integer, String> supportingStaffsUserIdUerNameMap = supportingStaffService.getSupportingStaffsUserIdUserNameMap(currentUser);
			// Both maps are loaded once and reused by every care spell check below. Ids are
			// matched against the keys and usernames against the values.
			Map<Integer, String> seniorStaffsUserIdUerNameMap = supportingStaffService.getSeniorStaffsUserIdUserNameMap(currentUser);
			
			// Determine if the user is the admitting physician
			if (currentPatient.getAdmittingPhysician() != null && 
					(currentPatient.getAdmittingPhysician().equals(currentUser.getId()) ||
							supportingStaffsUserIdUerNameMap.containsKey(currentPatient.getAdmittingPhysician()) ||
							seniorStaffsUserIdUerNameMap.containsKey(currentPatient.getAdmittingPhysician()))) {
				// The admitting physician is held as a user id. It is matched with equals against
				// the current user's id and against the map keys; all later checks compare
				// usernames.
				return true;
			} else {
				//Loops through care spell of the patient
				for (CareSpell cs :currentPatient.getCareSpells()) {
					// if a primary clinician is defined and it matches the user then access has been granted
					if (cs.getPrimaryClinician() != null && 
							(cs.getPrimaryClinician().getUsername().equals(currentUser.getUsername()) ||
									supportingStaffsUserIdUerNameMap.containsValue(cs.getPrimaryClinician().getUsername()) ||
									seniorStaffsUserIdUerNameMap.containsValue(cs.getPrimaryClinician().getUsername()) )) {
						// Care spells are scanned in order, and the first one whose primary
						// clinician is the user or a linked colleague grants access at once.
						return true;
					} else {
						// do the same for referral details fields
						if (cs.getReferralDetails() != null) {
							// When the primary clinician does not match, three referral users are
							// tried in turn: referred-from, then referred-to, then the referring
							// specialist.
							if (cs.getReferralDetails().getReferredFromUser().getUsername().equals(currentUser.getUsername()) ||
									supportingStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferredFromUser().getUsername())||
									seniorStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferredFromUser().getUsername())) {
								return true;
							} else if (cs.getReferralDetails().getReferredToUser() != null && 
									(cs.getReferralDetails().getReferredToUser().getUsername().equals(currentUser.getUsername()) ||
										supportingStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferredToUser().getUsername()) ||
										seniorStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferredToUser().getUsername()) )) {
								return true;
							} else if (cs.getReferralDetails().getReferringSpecialistUser() != null && 
									(cs.getReferralDetails().getReferringSpecialistUser().getUsername().equals(currentUser.getUsername()) ||
										supportingStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferringSpecialistUser().getUsername()) ||
										seniorStaffsUserIdUerNameMap.containsValue(cs.getReferralDetails().getReferringSpecialistUser().getUsername()) )) {
									// If no care spell matches, the result comes from
									// meetingService.isUserInMeetingWithPatient, so shared meeting
									// membership alone can grant patient access.
									return true;
							}
						}
					}
				}
				// If after all these checks we still haven't granted access, check all of the user's active meetings.
				return meetingService.isUserInMeetingWithPatient(currentUser, currentPatient);
			}
		} // main else
	}
	
	
	/**
	 * Determines whether a user has access to the attachments in a meeting item
	 * @param currentUser
	 * @param currentMeeting
	 * @param currentItem
	 * @return true if access is granted
	 */
	public boolean meetingAccess(User currentUser, Meeting currentMeeting, MeetingItem currentItem) {

		// Checked before the roles, so a null meeting returns false even for an administrator.
		if (currentMeeting == null)
			return false;
		
		// If a meeting exists, then find out whether the user has access to its attachments / care spell.
		// If user is in ROLE_ADMIN, ROLE_MEETINGS, ROLE_ACCESS_ALL_PATIENTS, ROLE_MEETING_ADMIN or ROLE_NMDT_COORD then they can always access meeting attachments.
		if (rolesService.doesUserHaveRole("ROLE_ADMIN", currentUser) ||
				rolesService.doesUserHaveRole("ROLE_MEETINGS", currentUser) ||
				rolesService.doesUserHaveRole("ROLE_ACCESS_ALL_PATIENTS", currentUser) ||
				rolesService.doesUserHaveRole("ROLE_MEETING_ADMIN", currentUser) ||
				rolesService.doesUserHaveRole("ROLE_NMDT_COORD", currentUser)  )
			return true;
		else {
			// Set when the user, or one of their supporting or senior staff, appears among the
			// meeting's attendees.
			boolean access = false;
			// if user in the meeting's attendees list then allow them access (after admin roles)
			Map<Integer, String> supportingStaffsUserIdUerNameMap = supportingStaffService.getSupportingStaffsUserIdUserNameMap(currentUser);
			Map<Integer, String> seniorStaffsUserIdUerNameMap = supportingStaffService.getSeniorStaffsUserIdUserNameMap(currentUser);
			for (Attendee attendee : currentMeeting.getAttendees()) {
				if (attendee.getUser().getUsername().equals(currentUser.getUsername()) || 
					supportingStaffsUserIdUerNameMap.containsValue(attendee.getUser().getUsername()) || 
					seniorStaffsUserIdUerNameMap.containsValue(attendee.getUser().getUsername()) ) 
				{
					access = true;
					// The first matching attendee is enough, so the scan stops there.
					break;
				}
			}
			// Not an attendee: access then depends on patientAccess for the discussed patient, and
			// a null item gives false.
			if (!access) {
				// check whether user has access to the care spell/patient discussed
				if (currentItem != null)
					return patientAccess(currentUser, currentItem.getPatientDiscussed());
				else
					return false;
			} else
				return true;
		}
	}
	
}
