package com.ralvovio.referrals.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;

/**
 * The Interface ResponsesService.
 */
public interface ResponsesService {

	/**
	 * It will set status of referral as complete.
	 * 
	 * @param patientId
	 *            Patient identifier.
	 * @param carespell
	 *            CareSpell object.
	 * @param loggedInUser
	 *            User object.
	 */
	void saveReferralAsComplete(Integer patientId, CareSpell carespell,
			User loggedInUser);

	/**
	 * It will set responseSent status as complete once user click on
	 * send.
	 * 
	 * @param patient
	 *            Patient object.
	 * @param careSpell
	 *            careSpell object.
	 * @param loggedInUser
	 *            User object.
	 */
	void saveResponseSent(Patient patient, CareSpell careSpell,
			User loggedInUser);
}
