/*
 * Declares the RPC-style SOAP contract for pushing patient demographics, creation, updates and
 * record merges; every operation reports its outcome as a string.
 */
package com.ralvovio.webservices.server;

import com.ralvovio.webservices.entity.PatientDemographicsDTO;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

@WebService
@SOAPBinding(style = SOAPBinding.Style.RPC)
public interface SpireService {

    @WebMethod
    String createPatient(PatientDemographicsDTO patientData);

    @WebMethod
    String updatePatient(PatientDemographicsDTO patientData);

    /**
     * On the wire the first argument is named priorPatientId and the second newPatientId, whatever
     * the Java names are.
     */
    @WebMethod
    String mergePatientId(@WebParam(name = "priorPatientId") String firstPatientId, @WebParam(name = "newPatientId") String secondPatientId);

    @WebMethod
    String patientDemographicsListener(PatientDemographicsDTO patientData);
}
