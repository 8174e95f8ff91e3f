/*
 * SOAP contract published as receiveReferralService. It offers hospital login, a lookup of
 * referring specialities by hospital code, and referral operations that each take a
 * ReceiveReferralRequest. Every operation declares Exception, so any failure reaches the client as
 * a SOAP fault.
 */
package com.ralvovio.webservices.emdtservice.v1.server;

import com.ralvovio.webservices.entity.HospitalLoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.ReceiveReferralRequest;
import com.ralvovio.webservices.entity.ReferringSpecialityResponse;
import com.ralvovio.webservices.exceptions.ServiceException;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

/**
 * The web service interface for receiving referrals.
 */
@WebService(
	name = "receiveReferralService",
	serviceName = "receiveReferralService")
public interface ReceiveReferralService {

	/**
	 * Authenticates a hospital login.
	 * 
	 * @param entity
	 *            The login request
	 * @return the login response
	 * @throws ServiceException
	 *             if the login cannot be authenticated
	 */
	@WebMethod
	public LoginResponse authenticateLogin(@WebParam HospitalLoginRequest entity) throws ServiceException,
			Exception;

	
	/**
	 * Takes the bare session key that authenticateLogin returned, unlike the referral operations
	 * below, which take a request entity.
	 */
	@WebMethod
	public ReferringSpecialityResponse getReferringSpecialities(@WebParam String sessionKey) throws Exception;

	@WebMethod
	public boolean referralsExternalHospital(@WebParam ReceiveReferralRequest request) throws Exception;

	@WebMethod
	public void updateSourceWithDestCarespell(@WebParam ReceiveReferralRequest request) throws Exception;
	
	/**
	 * The update operations return nothing, so callers learn of failure only through a thrown
	 * exception.
	 */
	@WebMethod
	public void updateReferrals(@WebParam ReceiveReferralRequest request) throws Exception;

	@WebMethod
	public void updateResponseSent(@WebParam ReceiveReferralRequest request) throws Exception;

	@WebMethod
	public void updateAcknowledgement(@WebParam ReceiveReferralRequest request) throws Exception;

}
