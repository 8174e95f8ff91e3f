/*
 * Narrows a patient list to those the current user may see, either as full Patient entities or as
 * PatientsResultsDto rows. A patient passes if the user, or failing that one of the user's senior
 * staff, is the admitting physician or a primary clinician, or if the patient was discussed in a
 * meeting attended by any of those users. The supervisor list and the meeting patient ids are
 * built once per call before the loop. Results keep the input order, and each patient appears only
 * once.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.spring.dto.PatientsResultsDto;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.services.SupportingStaffService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RoleBasedPatientListFilter implements PatientListFilter {

	private static final Logger log = LoggerFactory.getLogger(RoleBasedPatientListFilter.class);

	@Override
	public List<Patient> filterPatients(final User currentUser, final List<Patient> patients) {
		// LinkedHashSet keeps the input order and ignores a patient that is added twice.
		Set<Patient> filteredPatients = new LinkedHashSet<>();
		List<User> supervisorList = getSupervisorList(currentUser);
		log.info("Supervisor List :::::::: "+supervisorList);

		List<String> userNames = getUserNames(currentUser, supervisorList);

		// Ids of patients discussed in meetings attended by the current user or any supervisor.
		List<Integer> patientsFromMeetings = getPatientsFromMeetings(userNames);
		log.info("patientsFromMeetings :::::::: "+patientsFromMeetings);

		if (patients != null && patients.size() > 0) {
			for (Patient patient : patients) {
				int filteredPatientSize = filteredPatients.size();
				checkForFilterPatient(currentUser, patientsFromMeetings, filteredPatients, patient);
				// An unchanged size means the current user did not match, so only then are the
				// supervisors tried in turn. A later supervisor adding the same patient again is
				// harmless because of the set.
				if(filteredPatients.size() == filteredPatientSize) {
					for (User supervisor : supervisorList) {
						checkForFilterPatient(supervisor, patientsFromMeetings, filteredPatients, patient);
					}
				}
			}
		}
		return new ArrayList<Patient>(filteredPatients);
	}

	/**
	 * The tests run in order: admitting physician, then primary clinician, then meeting
	 * attendance. The first test that passes adds the patient.
	 */
	private void checkForFilterPatient(final User user, List<Integer> patientsFromMeetings,
			Set<Patient> filteredPatients, Patient patient) {
		if (isAdmittingPhysicianForPatient(user, patient)) {
			filteredPatients.add(patient);
		} else if (isPrimaryClinicianForPatient(user, patient)) {
			filteredPatients.add(patient);
		} else if (patientsFromMeetings.contains(patient.getId())) {
			filteredPatients.add(patient);
		}
	}

	private List<String> getUserNames(final User currentUser, List<User> supervisorList) {
		List<String> userNames = new ArrayList<String>();
		userNames.add(currentUser.getUsername());
		for (User supervisor : supervisorList) {
			userNames.add(supervisor.getUsername());
		}
		return userNames;
	}

	/**
	 * Scans every care spell and returns true at the first spell whose primary clinician's
	 * username matches, ignoring case. Spells with no clinician are skipped.
	 */
	private boolean isPrimaryClinicianForPatient(final User currentUser, final Patient patient) {
		String currentUserName = currentUser.getUsername();
		for (CareSpell careSpell : patient.getCareSpells()) {
			if (careSpell != null && careSpell.getPrimaryClinician() != null
					&& currentUserName.equalsIgnoreCase(careSpell.getPrimaryClinician().getUsername())) {
				return true;
			}
		}
		return false;
	}

	private boolean isAdmittingPhysicianForPatient(final User currentUser, final Patient patient) {
		Integer currentUserId = currentUser.getId();
		// A missing admitting physician is treated as id 0, so it matches only a user whose id is
		// 0.
		Integer patientAdmittingPhysicanId = 0;
		if (patient.getAdmittingPhysician() != null) {
			patientAdmittingPhysicanId = patient.getAdmittingPhysician();
		}
		if (currentUserId.compareTo(patientAdmittingPhysicanId) == 0) {
			return true;
		}
		return false;
	}

	private List<Integer> getPatientsFromMeetings(final List<String> userNamesList) {
		MeetingService meetingService = (MeetingService) SpringApplicationContext.getBean("meetingService");
		// All four extra filters are passed as null, and the returned meetings are checked again
		// against the names below.
		List<Meeting> meetingsList = meetingService.listByAttendees(userNamesList, null, null, null, null);

		Set<Integer> patientIdsFromMeetings = new HashSet<>();
		for (Meeting meeting : meetingsList) {
			if (meeting != null) {
				for (Attendee attendee : meeting.getAttendees()) {
					if (attendee != null && attendee.getUser() != null) {
						// The items are added once for each matching attendee, and the HashSet
						// collapses the repeats.
						if (userNamesList.contains(attendee.getUser().getUsername())) {
							for (MeetingItem meetingItem : meeting.getItems()) {
								if (meetingItem != null) {
									Patient discussedPatient = meetingItem.getPatientDiscussed();
									if (discussedPatient != null) {
										patientIdsFromMeetings.add(discussedPatient.getId());
									}
								}

							}
						}

					}
				}
			}
		}

		return new ArrayList<Integer>(patientIdsFromMeetings);
	}

	private List<User> getSupervisorList(User currentUser) {
		SupportingStaffService supportingStaffService = (SupportingStaffService) SpringApplicationContext.getBean("supportingStaffService");
		assert (supportingStaffService != null);
		// Returns the senior staff linked to the user. These users are checked after the current
		// user, in list order.
		return supportingStaffService.getSeniorStaffsList(currentUser);
	}

	@Override
	public List<PatientsResultsDto> filterPatientsResultsDto(User currentUser, List<PatientsResultsDto> patients, Integer patientMaxLimit) {
		Set<PatientsResultsDto> filteredPatients = new LinkedHashSet<>();
		List<User> supervisorList = getSupervisorList(currentUser);
		log.info("Supervisor List :::::::: "+supervisorList);

		List<String> userNames = getUserNames(currentUser, supervisorList);

		List<Integer> patientsFromMeetings = getPatientsFromMeetings(userNames);
		log.info("patientsFromMeetings :::::::: "+patientsFromMeetings);

		if (patients != null && patients.size() > 0) {
			for (PatientsResultsDto patient : patients) {
				int filteredPatientSize = filteredPatients.size();
				checkForFilterPatient(currentUser, patientsFromMeetings, filteredPatients, patient);
				if(filteredPatients.size() == filteredPatientSize) {
					for (User supervisor : supervisorList) {
						checkForFilterPatient(supervisor, patientsFromMeetings, filteredPatients, patient);
					}
				}
			}
		}
		return new ArrayList<PatientsResultsDto>(filteredPatients);
	}

	private void checkForFilterPatient(User currentUser, List<Integer> patientsFromMeetings,
			Set<PatientsResultsDto> filteredPatients, PatientsResultsDto patient) {
		Integer currentUserId =  currentUser.getId();
		Integer patientAdmittingPhysicanId = 0;
		if(patient.getPatient_admittingPhysician() != null) {
			patientAdmittingPhysicanId = patient.getPatient_admittingPhysician();
		}
		if (currentUserId.compareTo(patientAdmittingPhysicanId) == 0) {
			filteredPatients.add(patient);
		} else if (currentUser.getUsername().equals(patient.getPatient_careSpells_primaryClinician_username())) {
			filteredPatients.add(patient);
		} else if (patientsFromMeetings.contains(patient.getPatient_id())) {
			filteredPatients.add(patient);
		}
	}

}
