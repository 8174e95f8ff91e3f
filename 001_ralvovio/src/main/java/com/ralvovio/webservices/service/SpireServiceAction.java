/*
 * Declares patient demographic operations: save, update, merging one patient id into another, and
 * a demographics listener. Each takes the acting User and returns a String.
 */
package com.ralvovio.webservices.service;

import com.ralvovio.entities.User;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;

public interface SpireServiceAction 
{
	/**
	 * This method will add the new patient details
	 * 
	 * @param patientDemographicsDTO
	 * @return
	 */
	String savePatient(PatientDemographicsDTO patientDemographicsDTO, User user);
	
	String updatePatient(PatientDemographicsDTO patientDemographicsDTO, User user);

	String mergePatientId(String cui, String mergecui, User user);
	
	String patientDemographicsListener(PatientDemographicsDTO patientDemographicsDTO, User user);
}
