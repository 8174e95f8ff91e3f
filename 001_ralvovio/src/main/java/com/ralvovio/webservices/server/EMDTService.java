/*
 * Defines the JAX-WS SOAP contract published as emdtWebService for a client integration: login,
 * patient worklists, responses and acknowledgements, referrals and referral pathways, forms and
 * their field metadata, hub submission and referral summaries. Each operation takes a request
 * entity and returns a response entity, a list or a Boolean outcome. Every method declares
 * Exception, so a failure in the implementation reaches the SOAP caller as a fault rather than as
 * a status value.
 */
package com.ralvovio.webservices.server;

import com.ralvovio.webservices.entity.AcknowledgeResponseRequest;
import com.ralvovio.webservices.entity.CreateNoteRequest;
import com.ralvovio.webservices.entity.CreatePatientRequest;
import com.ralvovio.webservices.entity.FormFieldMetaData;
import com.ralvovio.webservices.entity.LoginRequest;
import com.ralvovio.webservices.entity.LoginResponse;
import com.ralvovio.webservices.entity.PatientWorkListRequest;
import com.ralvovio.webservices.entity.PatientWorkListResponse;
import com.ralvovio.webservices.entity.ReferralPathways;
import com.ralvovio.webservices.entity.ReferralsSummaryResponse;
import com.ralvovio.webservices.entity.ReferringRequest;
import com.ralvovio.webservices.entity.ReferringResponse;
import com.ralvovio.webservices.entity.SendResponseRequest;
import com.ralvovio.webservices.exceptions.ServiceException;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

/**
 * Abstraction of Spire EMDT integration point
 */
@WebService(name="emdtWebService", serviceName="emdtWebService")
public interface EMDTService {

    /**
     * Return user's token
     * @param loginReq login request
     * @throws Exception on failure
     */
    @WebMethod
    LoginResponse authenticateLogin(@WebParam LoginRequest loginReq) throws  ServiceException, Exception;


    @WebMethod
    PatientWorkListResponse getPatientWorklist(final PatientWorkListRequest patientWorkListRequest) throws Exception;

    @WebMethod
    Boolean sendResponse(final SendResponseRequest sendResponseRequest) throws Exception;

    @WebMethod
    Boolean acknowledgeResponse(final AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception;

    @WebMethod
    ReferringResponse getReferringDetails(final ReferringRequest referringRequest) throws Exception;

    @WebMethod
    Boolean createPatientReferral(final CreatePatientRequest createPatientRequest) throws Exception;

    @WebMethod
    Boolean createForm(final CreateNoteRequest createNoteRequest) throws Exception;

    @WebMethod
    List<FormFieldMetaData> listFields(final String formName,final String username) throws Exception;

    @WebMethod
    ReferralPathways getReferralPathwayForAPatient(final ReferringRequest referringRequest) throws Exception;

    /**
     * Reuses AcknowledgeResponseRequest as its input rather than a request type of its own.
     */
    @WebMethod
    Boolean submitPatientToHub(final AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception;

    /**
     * Takes the same AcknowledgeResponseRequest type as acknowledgeResponse and
     * submitPatientToHub, under the parameter name used by submitPatientToHub.
     */
    @WebMethod
    ReferralsSummaryResponse getReferralsSummary(final AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception;
}
