/*
 * Returns a result text and a list of patients, bound as the JAXB root element
 * PatientWorkListResponse. It answers both the patient worklist and the meeting patients
 * requests.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.Patient;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;

@XmlRootElement(name = "PatientWorkListResponse")
public class PatientWorkListResponse implements Serializable {

	private static final long serialVersionUID = -4806207135580357326L;

	/**
	 * "Success" once a valid request was served; null otherwise.
	 */
	private String result;
	/**
	 * Null when the session key was not accepted, even if the result reads "Success".
	 */
	private List<Patient> patientList;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public List<Patient> getPatientList() {
		return patientList;
	}
	public void setPatientList(List<Patient> patientList) {
		this.patientList = patientList;
	}

}
