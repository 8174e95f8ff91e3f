/*
 * Adds to ReferralsPatientService the steps that depend on the referral method: filling the
 * referral method fields of a ReferralDetails, setting up a ConsultationNote, and submitting a
 * patient to the hub.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;

/**
 * An implementation must also provide every ReferralsPatientService method.
 */
public interface ReferralService extends ReferralsPatientService {

	/**
	 * Set referral method fields based on referral type.
	 * 
	 * @param referralPatientDto
	 *            the ReferralsPatientDTO referral patient details in
	 *            application.
	 * @param loggedinUser
	 *            the User logged in user id.
	 * @param referralDetails
	 *            the ReferralDetails referral detail for saved in database.
	 */
	public void setReferralMethodDetails(ReferralsPatientDTO referralPatientDto,
			User loggedinUser, ReferralDetails referralDetails);

	/**
	 * Set consultation note fields based on referral type.
	 * 
	 * @param loggedinUser
	 *            the User logged in user id.
	 * @param consultationNote
	 *            the ConsultationNote consultation note.
	 * @param defaultFormDefinition
	 *            the FormDefinition form definition that created for
	 *            application only.
	 */
	void setConsultationNoteByReferralMethod(User loggedinUser,
			ConsultationNote consultationNote,
			FormDefinition defaultFormDefinition);

	/**
	 * Declares a plain checked Exception, so every caller must catch it or rethrow it.
	 */
	public void submitPatientToHubByReferralMethod(User currentUser)
			throws Exception;

}
