/*
 * Outcome of a ValidateRequestService check: whether the request is valid, the User named by it
 * and, for requests about a patient, the Patient found by its GUID. It is passed between the
 * services only and is never sent over the wire, so it carries no XmlRootElement.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;

import java.io.Serializable;

public class RequestValidationResponse implements Serializable {

	private static final long serialVersionUID = 6622591853930484527L;

	/**
	 * False until set.
	 */
	private boolean validReq;
	private User user;
	/**
	 * Null for requests that name no patient.
	 */
	private Patient patient;

	public boolean getValidReq() {
		return validReq;
	}
	public void setValidReq(boolean validReq) {
		this.validReq = validReq;
	}
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}

}
