/*
 * Counts referrals for the management home screen, returned either as positional Integer arrays
 * from getPatientCount or as a named map. Counts come from the inherited listPatients and
 * referralDetailsDao and are filtered by referral status. Each count is scoped either to the given
 * recipient usernames for coordinators or to the current user's username and hospital. Null result
 * lists count as zero.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.CareSpellsResultsDto;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.ManagementHomeService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("managementHomeService")
public class ManagementHomeServiceImpl extends PatientSearchServiceImpl implements ManagementHomeService{

	/**
	 * Returns {unregistered, inbox, sent, closed, draft, actionTaken} in that order, and callers
	 * read the counts by position.
	 */
	public Integer[] getPatientCount(String[] toUsersArray, User user, boolean isCoordinator) {
		Integer unregistered;
		Integer inbox;
		Integer sent;
		Integer closed;
		Integer draft;
		Integer actionTaken;
		String[] toUsers;
		Integer[] referralStatus;
		
		// The two calls differ only in the registered flag (false, then true). Because the second
		// list is appended to the first, unregistered ends up counting referred patients from
		// both.
		List<RefarralPatientsResultsDto> unregisteredReferrals = listPatients(null, toUsersArray, new Integer[] {ReferralsUtil.STATUS_REFERRED}, null, null, null, null, null, null, false, -1, true);
		List<RefarralPatientsResultsDto> registeredReferrals = listPatients(null, toUsersArray, new Integer[] {ReferralsUtil.STATUS_REFERRED}, null, null, null, null, null, null, true, -1, true);

		if (unregisteredReferrals != null)
			unregisteredReferrals.addAll(registeredReferrals);
		else
			unregisteredReferrals = registeredReferrals;
				
		unregistered = unregisteredReferrals != null ? unregisteredReferrals.size() : 0;

		Integer referringHospital;
		referralStatus = new Integer[] {ReferralsUtil.STATUS_REFERRED};
		referringHospital = -1;
		toUsers = toUsersArray;
		String[] fromUsers = null;
		List<Object[]> referralsList;
		// A coordinator drops the toUsers filter and keeps hospital -1; anyone else is filtered by
		// fromUsers set to their own username and by their hospital id.
		if (isCoordinator) {
			toUsers = null;
		} else {
			referringHospital = user.getHospital().getId();
			fromUsers = new String[] {user.getUsername()};
			referralStatus = ArrayUtils.append(referralStatus, ReferralsUtil.STATUS_ADDED_TO_MEETING);
		}
		
		// Inbox, action taken and sent are the sizes of three active-referral queries that are
		// identical except for status: referred, added to meeting and response sent.
		referralsList = referralDetailsDao.listPatients(null, null, null, null, toUsers, fromUsers, null, "active", new Integer[] {ReferralsUtil.STATUS_REFERRED}, true, referringHospital, true);
		inbox = referralsList != null ? referralsList.size() : 0;
		referralsList = referralDetailsDao.listPatients(null, null, null, null, toUsers, fromUsers, null, "active", new Integer[] {ReferralsUtil.STATUS_ADDED_TO_MEETING}, true, referringHospital, true);
		actionTaken = referralsList != null ? referralsList.size() : 0;
		referralsList = referralDetailsDao.listPatients(null, null, null, null, toUsers, fromUsers, null, "active", new Integer[] {ReferralsUtil.STATUS_RESPONSE_SENT}, true, referringHospital, true);
		sent = referralsList != null ? referralsList.size() : 0;
		
		// Closed counts completed referrals for the coordinator's recipient list or, for anyone
		// else, their own username, with hospital -1. Draft always counts the user's own
		// incomplete referrals at their hospital.
		closed = referralDetailsDao.getNMDMpatientCount(null, isCoordinator ? toUsersArray : new String[] {user.getUsername()}, new Integer[] {ReferralsUtil.STATUS_COMPLETED}, -1);
		
		draft = referralDetailsDao.getNMDMpatientCount(null, new String[] {user.getUsername()}, new Integer[] {ReferralsUtil.STATUS_INCOMPLETE}, user.getHospital().getId());
		return new Integer[] {unregistered, inbox, sent, closed, draft, actionTaken};
	}
	
	@Override
	public Integer getPatientsAssignedCount(String[] toUsersArray, User user, boolean isCoordinator) {
		String[] toUsers = null;
		String[] fromUsers = null;
		if (isCoordinator) {
			toUsers = toUsersArray;
		} else {
			fromUsers = new String[] {user.getUsername()};
		}
		return referralDetailsDao.getNMDMpatientCount(toUsers, fromUsers, new Integer[] {ReferralsUtil.STATUS_ADDED_TO_MEETING}, -1);
	}
	
	@Override
	public Map<String, Integer> getPrimaryClinicianNationalPatientCount(String[] toUsersArray, User user, boolean isCoordinator) {
		
		Integer[] referralStatus;
		Integer referringHospital;
		String[] toUsers;
		
		referralStatus = new Integer[]{ReferralsUtil.STATUS_REFERRED};
		referringHospital = -1;
		toUsers = toUsersArray;
		String[] fromUsers = null;
		if (isCoordinator) {
			toUsers = null;
		} else {
			referringHospital = user.getHospital().getId();
			fromUsers = new String[] {user.getUsername()};
			// For non-coordinators, ArrayUtils.append widens the status filter to two entries, so
			// referrals in covers both referred and added-to-meeting.
			referralStatus = ArrayUtils.append(referralStatus, ReferralsUtil.STATUS_ADDED_TO_MEETING);
		}
		// Referrals In Count
		Integer referralsInCount = referralDetailsDao.getNMDMpatientCount(toUsers, fromUsers, referralStatus, referringHospital);
		
		// Response Sent Count
		Integer responseSentCount = referralDetailsDao.getNMDMpatientCount(isCoordinator ? toUsersArray : null, fromUsers , new Integer[]{ReferralsUtil.STATUS_RESPONSE_SENT} , referringHospital);
		
		Integer completedCount = referralDetailsDao.getNMDMpatientCount(null, isCoordinator ? toUsersArray : new String[] {user.getUsername()}, new Integer[] {ReferralsUtil.STATUS_COMPLETED}, -1);
		
		Integer draftCount = referralDetailsDao.getNMDMpatientCount(null, new String[] {user.getUsername()}, new Integer[] {ReferralsUtil.STATUS_INCOMPLETE}, user.getHospital().getId());
		
		Integer actionTakenCount;
		// Action taken reuses getPatientsAssignedCount, so it follows the same coordinator rules.
		actionTakenCount = getPatientsAssignedCount(toUsersArray, user, isCoordinator);
		
		Map<String, Integer> counts = new HashMap<String, Integer>();
		counts.put("referralsInCount", referralsInCount);
		counts.put("responseSentCount", responseSentCount);
		counts.put("completedCount", completedCount);
		counts.put("draftCount", draftCount);
		counts.put("actionTakenCount", actionTakenCount);
		return counts;
	}

	/**
	 * Returns {unregistered, referralsInCount, responseSentCount, completedCount}. Here
	 * referralsIn counts care spells, not patients, taken only from registered referrals that pass
	 * the image rule in getReferralsInResults.
	 */
	public Integer[] getPatientCount(String[] currentUserName) {
	
		Integer unregistered;
		Integer referralsInCount;
		Integer responseSentCount;
		Integer completedCount;
		
		List<RefarralPatientsResultsDto> unregisteredReferrals;
		List<RefarralPatientsResultsDto> registeredReferrals;
		unregisteredReferrals = listPatients(null, currentUserName, new Integer[] {ReferralsUtil.STATUS_REFERRED}, null, null, null, null, null, null, false, -1, false);
		registeredReferrals = listPatients(null, currentUserName, new Integer[] {ReferralsUtil.STATUS_REFERRED}, null, null, null, null, null, null, true, -1, false);

		if (unregisteredReferrals != null)
			unregisteredReferrals.addAll(registeredReferrals);
		else
			unregisteredReferrals = registeredReferrals;
		
		List<CareSpellsResultsDto> refWithHospNumAndAtleastOneImg = getReferralsInResults(registeredReferrals);
		
		unregistered = unregisteredReferrals != null ? unregisteredReferrals.size() : 0;
		referralsInCount = refWithHospNumAndAtleastOneImg != null ? refWithHospNumAndAtleastOneImg.size() : 0 ;
		
		responseSentCount = referralDetailsDao.getPatientCount( currentUserName, new Integer[] { ReferralsUtil.STATUS_RESPONSE_SENT} );
		
		completedCount = referralDetailsDao.getPatientCount( currentUserName, new Integer[] { ReferralsUtil.STATUS_COMPLETED} );
		return new Integer[] {unregistered, referralsInCount, responseSentCount, completedCount};
	}

	/**
	 * Applies the rule per care spell: 0 requested is kept, 3 requested with 0 arrived is dropped,
	 * and 2 requested with 1 arrived is kept. A patient with two qualifying care spells adds two
	 * entries, and a null list gives an empty result.
	 */
	private List<CareSpellsResultsDto> getReferralsInResults(List<RefarralPatientsResultsDto> registeredReferrals) {
		List<CareSpellsResultsDto> refWithHospNumAndAtleastOneImg = new ArrayList<CareSpellsResultsDto>();
		if (registeredReferrals != null) {
			for (RefarralPatientsResultsDto patient : registeredReferrals) {
				for (CareSpellsResultsDto careSpells : patient.getCareSpellsResultsDtoList()) {
					
					boolean isAtleastOneImageArrived = false;
					if(careSpells.getCountImgRequested()==0){// no images requested, so it qualifies to add for total record count.
						isAtleastOneImageArrived = true;
					}else if(careSpells.getCountImgRequested()>0 && careSpells.getCountImgArrived()<1){// images requested > 0 but no images arrived, so it does not qualify for total record count.
						isAtleastOneImageArrived = false;
					}else{// atleast one or more images requested and arrived.
						isAtleastOneImageArrived = true;
					}
					// if there are no images requested for patient then that record also qualifies along with all records which are having atleast 1 image arrived. 
					if (isAtleastOneImageArrived){
						refWithHospNumAndAtleastOneImg.add(careSpells);
					}
				}
			}
		}
		return refWithHospNumAndAtleastOneImg;
	}
}
