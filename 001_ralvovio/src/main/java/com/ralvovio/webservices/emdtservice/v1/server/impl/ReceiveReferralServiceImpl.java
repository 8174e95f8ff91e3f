/*
 * Exposes referral operations as a JAX-WS endpoint named receiveReferralService and passes every
 * call unchanged to one of two collaborators held in fields. authenticateLogin,
 * getReferringSpecialities, referralsExternalHospital and the three update calls go to
 * processHospitalReferrals. updateSourceWithDestCarespell is the only call that goes to
 * referToHospitalService. Both collaborators arrive through setters, so they must be set before
 * any operation runs. No method catches or wraps what the collaborators throw.
 */
package com.ralvovio.webservices.emdtservice.v1.server.impl;

import com.ralvovio.webservices.emdtservice.v1.server.ReceiveReferralService;
import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;
import com.ralvovio.webservices.exceptions.ServiceException;
import com.ralvovio.webservices.server.impl.EMDTServiceImpl;
import com.ralvovio.webservices.service.ProcessHospitalReferrals;
import com.ralvovio.webservices.service.ReferToHospitalService;

import jakarta.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(serviceName = "receiveReferralService")
public class ReceiveReferralServiceImpl implements ReceiveReferralService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(EMDTServiceImpl.class);
	/**
	 * Null until its setter runs; every operation except updateSourceWithDestCarespell
	 * dereferences it, so a call made before injection fails with a NullPointerException.
	 */
	private ProcessHospitalReferrals processHospitalReferrals;
	/**
	 * Null until setReferToHospitalService runs; only updateSourceWithDestCarespell reads it.
	 */
	private ReferToHospitalService referToHospitalService;
	
	public void setProcessHospitalReferrals(ProcessHospitalReferrals processHospitalReferrals) {
		this.processHospitalReferrals = processHospitalReferrals;
	}
	
	public void setReferToHospitalService(ReferToHospitalService referToHospitalService) {
		this.referToHospitalService = referToHospitalService;
	}
	
	@Override
	public LoginResponse authenticateLogin(HospitalLoginRequest hospitalLoginRequest) throws ServiceException, Exception {
		
		LOGGER.debug("Get Token....");
		
		// The delegate's result is returned as is, and any ServiceException or other exception it
		// throws reaches the caller untouched.
		return processHospitalReferrals.authenticateReferringHospital(hospitalLoginRequest);
	}
	
	
	@Override
	public ReferringSpecialityResponse getReferringSpecialities(String sessionKey) throws Exception {
		
		return processHospitalReferrals.getReferringSpecialities(sessionKey);
	}
	
	
	@Override
	public boolean referralsExternalHospital(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		// The boolean is the delegate's result unchanged; this method adds no check of its own.
		return processHospitalReferrals.referralsExternalHospital(receiveReferralRequest);
	}
	

	@Override
	public void updateSourceWithDestCarespell(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		referToHospitalService.updateSourceWithDestCarespell(receiveReferralRequest);
	}
	
	@Override
	public void updateReferrals(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		processHospitalReferrals.updateReferrals(receiveReferralRequest);
	}
	
	@Override
	public void updateResponseSent(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		processHospitalReferrals.updateResponseSent(receiveReferralRequest);
	}
	
	@Override
	public void updateAcknowledgement(ReceiveReferralRequest receiveReferralRequest) throws Exception {

		processHospitalReferrals.updateAcknowledgement(receiveReferralRequest);
	}
}
