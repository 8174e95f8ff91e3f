/*
 * Implements the emdtWebService SOAP endpoint as a pure pass-through: each operation hands its
 * request, unchanged, to the injected ServiceAction and returns that result as is. The class adds
 * no validation, no exception handling and no state beyond that one reference. Any exception
 * thrown by the action therefore propagates to the JAX-WS runtime and is reported to the client as
 * a SOAP fault. setServiceAction must be called before the first request arrives; until then every
 * operation fails with a NullPointerException.
 */
package com.ralvovio.webservices.server.impl;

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
import com.ralvovio.webservices.server.EMDTService;
import com.ralvovio.webservices.service.ServiceAction;

import jakarta.jws.WebService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebService(serviceName="emdtWebService")
public class EMDTServiceImpl implements EMDTService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EMDTServiceImpl.class);

    /**
     * Only collaborator; stays null until setServiceAction is called, and is shared by all
     * requests this instance serves.
     */
    private ServiceAction serviceAction;

    /**
     * Setter injection point; whatever builds the endpoint must call it before the endpoint
     * receives traffic.
     */
    public void setServiceAction(final ServiceAction serviceAction) {
        this.serviceAction = serviceAction;
    }

    @Override
    public LoginResponse authenticateLogin(final LoginRequest loginReq) throws ServiceException, Exception {
        // Only login writes a log line; the other operations delegate without logging.
        LOGGER.debug("Get Token....");
        return this.serviceAction.authenticateLogin(loginReq);
    }

    @Override
    public PatientWorkListResponse getPatientWorklist(final PatientWorkListRequest patientWorkListRequest) throws Exception {
        return this.serviceAction.getPatientWorklist(patientWorkListRequest);
    }

    @Override
    public Boolean sendResponse(final SendResponseRequest sendResponseRequest) throws Exception {
        return this.serviceAction.sendResponse(sendResponseRequest);
    }

    @Override
    public Boolean acknowledgeResponse(final AcknowledgeResponseRequest acknowledgeResponseRequest) throws Exception {
        return this.serviceAction.acknowledgeResponse(acknowledgeResponseRequest);
    }

    @Override
    public ReferringResponse getReferringDetails(final ReferringRequest referringRequest) throws Exception {
        return this.serviceAction.getReferringDetails(referringRequest);
    }

    @Override
    public Boolean createPatientReferral(final CreatePatientRequest createPatientRequest) throws Exception {
        return this.serviceAction.createPatientReferral(createPatientRequest);
    }

    @Override
    public Boolean createForm(final CreateNoteRequest createNoteRequest) throws Exception {
        return this.serviceAction.createForm(createNoteRequest);
    }

    @Override
    public List<FormFieldMetaData> listFields(final String formName,final String username) throws Exception {
        // Both strings are forwarded without null or empty checks, so the action decides what a
        // missing form name or username means.
        return this.serviceAction.listFields(formName, username);
    }

    @Override
    public ReferralPathways getReferralPathwayForAPatient(final ReferringRequest referringRequest) throws Exception {
        return this.serviceAction.getReferralPathwayForAPatient(referringRequest);
    }

    @Override
    public Boolean submitPatientToHub(final AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception {
        return this.serviceAction.submitPatientToHub(submitPatientToHubRequest);
    }

    @Override
    public ReferralsSummaryResponse getReferralsSummary(final AcknowledgeResponseRequest submitPatientToHubRequest) throws Exception {
        // Receives the same request type as submitPatientToHub and passes it on untouched.
        return this.serviceAction.getReferralsSummary(submitPatientToHubRequest);
    }
}
