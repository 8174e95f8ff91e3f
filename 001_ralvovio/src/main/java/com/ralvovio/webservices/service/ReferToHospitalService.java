/*
 * Declares the outgoing side of a hospital-to-hospital referral. It resolves a client for the
 * destination hospital's ReceiveReferralService and builds a HospitalLoginRequest from the source
 * and destination Hospitals. It then builds a ReceiveReferralRequest from the destination's
 * LoginResponse and records care spell, referral, acknowledgement and response updates. Because
 * getReceiveReferralRequest takes a LoginResponse, the destination login has to come before the
 * referral request is built.
 */
package com.ralvovio.webservices.service;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;
import com.ralvovio.webservices.exceptions.ServiceException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public interface ReferToHospitalService 
{
	ReferringSpecialityResponse getReferringSpecialities(String hospitalIdentifier) 
			throws ServiceException, Exception;

	boolean referToExternalHospital(String destinationHospitalCode, String speciality, 
			String primaryClinician, Patient patient, User sourceUser) throws ServiceException, Exception;

	ReceiveReferralService getReceiveReferralService(Hospitals destinationHospital);

	/**
	 * Declares the key, algorithm and encoding exceptions from java.security and java.io, so
	 * callers must handle failures that happen while the login request is assembled.
	 */
	HospitalLoginRequest getHospitalLoginRequest(Hospitals sourceHospital, Hospitals destinationHospital) 
			throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException;

	ReceiveReferralRequest getReceiveReferralRequest(LoginResponse destinationLoginResponse, 
			Patient patient, User sourceUser, String sourceHospitalCode,
			String speciality, String primaryClinician);
	
	void updateSourceWithDestCarespell(ReceiveReferralRequest receiveReferralRequest) throws Exception;

	void updateReferrals(ConsultationNote vo, Comments comments, Patient patient, CareSpell sourceCarespell, User sourceUser, boolean updatePatientDetails) throws Exception;

	/**
	 * Takes the source CareSpell and the acting User; updateAcknowledgement below also needs the
	 * Patient.
	 */
	void updateResponseSent(CareSpell sourceCarespell, User sourceUser) throws Exception;

	void updateAcknowledgement(Patient patientVO, CareSpell sourceCarespell, User sourceUser) throws Exception;
}
