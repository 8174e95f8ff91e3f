/*
 * Declares patient referral operations: mapping a ReferralsPatientDTO onto patient, care spell and
 * ReferralsDefinition objects, saving patient and referral details, updating referral status,
 * loading referrals and acknowledgements to be notified, and checking for existing NHS or hospital
 * numbers. ReferralService extends it.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;

import java.util.List;

public interface ReferralsPatientService {

	/**
	 * Returns a ReferralsDefinition for the given DTO and referral definition id.
	 */
	public ReferralsDefinition setReferralsDefinition(
			final ReferralsPatientDTO referralPatientDto,
			final Integer referralDefId);

	/**
	 * Set all information of patient details in application.
	 * 
	 * @param referralPatientDto
	 *            the ReferralsPatientDTO object.
	 * @param patient
	 *            the Patient object.
	 * @param carespell
	 *            the CareSpell care spell object.
	 */
	void setAllPatientData(ReferralsPatientDTO referralPatientDto, Patient patient,
			CareSpell carespell);

	/**
	 * save all patient details.
	 * 
	 * @param referralPatient
	 *            ReferralsPatientDTO object.
	 * @param currentUser
	 *            User object.
	 */
	void savePatientDetails(final ReferralsPatientDTO referralPatient,
			final User currentUser);

	/**
	 * 
	 * @param referral
	 * @param statusId
	 */
	void updateReferralDetailsStatus(ReferralDetails referral,
			Integer statusId);

	/**
	 * 
	 * @return
	 */
	List<ReferralDetails> loadReferralsToBeNotified();

	/**
	 * 
	 * @return
	 */
	List<ReferralDetails> loadAckToBeNotified();

	/**
	 * 
	 * @param referralMethod
	 */
	void setReferralService(final Integer referralMethod);

	/**
	 * 
	 * @param details
	 */
	void saveOrUpdate(final ReferralDetails details);

	/**
	 * Both existence checks take the whole Patient and return a boolean.
	 */
	boolean checkIfNhsNumberExists(Patient patient);

	public boolean checkIfHospitalNumberExists(Patient patient);

}
