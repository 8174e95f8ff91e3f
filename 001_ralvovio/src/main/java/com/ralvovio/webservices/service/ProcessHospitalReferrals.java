package com.ralvovio.webservices.service;

import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;

/**
 * This class contains the service methods required for process Hospital Referrals
 *
 */
public interface ProcessHospitalReferrals 
{
	/**
	 * This method will authenticate the request send from the external hospital.
	 * 
	 * @param hospitalLoginRequest
	 * @return
	 * @throws Exception
	 */
	LoginResponse authenticateReferringHospital(HospitalLoginRequest hospitalLoginRequest) throws Exception;

	/**
	 * This method will returns the list of Referring Specialities for that hospital.
	 * 
	 * @param sessionKey
	 * @return
	 * @throws Exception
	 */
	ReferringSpecialityResponse getReferringSpecialities(String sessionKey) throws Exception;

	/**
	 * This method will submit the referral from the source hospital to the destination hospital.
	 * 
	 * @param receiveReferralRequest
	 * @return
	 * @throws Exception
	 */
	boolean referralsExternalHospital(ReceiveReferralRequest receiveReferralRequest) throws Exception;

	/**
	 * This method will update the referrals information in various tables on receiving a referral from
	 * a another hospital.
	 * <p>
	 * This includes storing the combine carespell information in both referring and referred hospital database
	 * as patient will be common to both the side
	 * 
	 * @param hospitalReferralsRequest
	 * @throws Exception
	 */
	void updateReferrals(ReceiveReferralRequest hospitalReferralsRequest) throws Exception;

	/**
	 * Updates the acknowledgement of a referral.
	 * 
	 * @param acknowledgeRequest
	 * @throws Exception
	 */
	void updateAcknowledgement(ReceiveReferralRequest acknowledgeRequest) throws Exception;

	/**
	 * Updates the sent response of a referral.
	 * 
	 * @param sendResponseRequest
	 * @throws Exception
	 */
	void updateResponseSent(ReceiveReferralRequest sendResponseRequest) throws Exception;
}
