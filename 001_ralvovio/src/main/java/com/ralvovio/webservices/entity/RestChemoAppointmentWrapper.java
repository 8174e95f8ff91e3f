/*
 * Bundles a status code and message, the patient id used in the query, patient identity details
 * and the ChemoAppointment list into one response object. Its XmlRootElement gives no name, so
 * JAXB derives the root element name from the class name with the first letter lowered. Unlike the
 * other types in this package, it does not implement Serializable. Only the query id, the status
 * fields and the appointment list have public accessors. The five patient fields use protected
 * methods, so only this class, its subclasses and code in the same package can reach them.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.emdt.ChemoAppointment;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

/**
 * Wrapper class for getting a list of chemo appointments over web service
 */
@XmlRootElement
public class RestChemoAppointmentWrapper {
	/**
	 * Records the id the caller queried with, held apart from the hospital number and the other
	 * identifiers below.
	 */
	private String queriedPatientId;
	/**
	 * A primitive int, so it reads 0 until set, and a missing code cannot be told apart from 0.
	 */
	private int statusCode;
	private String statusMessage;
	/**
	 * Under JAXB's default public-member access, these private fields behind protected accessors
	 * are not bound, so they are left out of marshalled output unless the binding is configured
	 * otherwise.
	 */
	private String patientHospitalNumber;
	private String patientNhsNumber;
	private String patientForename;
	private String patientSurname;
	/**
	 * Kept as a String, so no date format is parsed or checked here.
	 */
	private String patientDateOfBirth;

	/**
	 * Null until set; the getter hands back the stored list itself.
	 */
	private List<ChemoAppointment> chemoAppointments;

	/**
	 * Get the id used for querying to receive this appointment list
	 * @return the patient id used in querying
	 */
	public String getQueriedPatientId() {
		return queriedPatientId;
	}

	/**
	 * Set the id used for querying to receive this appointment list
	 * @param queriedPatientId the patient id used in querying
	 */
	public void setQueriedPatientId(String queriedPatientId) {
		this.queriedPatientId = queriedPatientId;
	}

	/**
	 * Get the result status code for this response
	 * @return the int status code
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Set the result status code for this response
	 * @param statusCode the int status code
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Get the status message
	 * @return the status message
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * Set the status message
	 * @param statusMessage the status message
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * Get the list of chemo appointments
	 * @return the list of chemo appointments
	 */
	public List<ChemoAppointment> getChemoAppointments() {
		return chemoAppointments;
	}

	/**
	 * Set the list of chemo appointments
	 * @param chemoAppointments the list of chemo appointments
	 */
	public void setChemoAppointments(List<ChemoAppointment> chemoAppointments) {
		this.chemoAppointments = chemoAppointments;
	}

	/**
	 * Get the patients hospital number
	 * @return the Hospital number
	 */
	protected String getPatientHospitalNumber() {
		return patientHospitalNumber;
	}

	/**
	 * Set the patients hospital number
	 * @param patientHospitalNumber the Hospital number
	 */
	protected void setPatientHospitalNumber(String patientHospitalNumber) {
		this.patientHospitalNumber = patientHospitalNumber;
	}

	/**
	 * Get the patients NHS number
	 * @return the NHS number
	 */
	protected String getPatientNhsNumber() {
		return patientNhsNumber;
	}

	/**
	 * Set the patients NHS number
	 * @param patientNhsNumber the NHS number
	 */
	protected void setPatientNhsNumber(String patientNhsNumber) {
		this.patientNhsNumber = patientNhsNumber;
	}

	/**
	 * Get the patients forename
	 * @return the forename
	 */
	protected String getPatientForename() {
		return patientForename;
	}

	/**
	 * Set the patients forename
	 * @param patientForename the forename
	 */
	protected void setPatientForename(String patientForename) {
		this.patientForename = patientForename;
	}

	/**
	 * Get the patients surname
	 * @return the surname
	 */
	protected String getPatientSurname() {
		return patientSurname;
	}

	/**
	 * Set the patients surname
	 * @param patientSurname the surname
	 */
	protected void setPatientSurname(String patientSurname) {
		this.patientSurname = patientSurname;
	}

	/**
	 * Get the patients date of birth
	 * @return the dob
	 */
	protected String getPatientDateOfBirth() {
		return patientDateOfBirth;
	}

	/**
	 * Set the patients date of birth
	 * @param patientDateOfBirth the dob
	 */
	protected void setPatientDateOfBirth(String patientDateOfBirth) {
		this.patientDateOfBirth = patientDateOfBirth;
	}
}
