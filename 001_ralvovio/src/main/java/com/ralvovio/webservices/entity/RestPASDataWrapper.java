/*
 * Wrapper of the JSON reply of the PAS lookup REST service: a status code, a status message and
 * the PASData record found. Gson fills it from the reply; a status code of 200 means a record was
 * found. Like RestChemoAppointmentWrapper, its XmlRootElement gives no name and it does not
 * implement Serializable.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.PASData;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Wrapper class for getting a PAS record over web service
 */
@XmlRootElement
public class RestPASDataWrapper {
	/**
	 * A primitive int, so it reads 0 when the reply carries no code.
	 */
	private int statusCode;
	private String statusMessage;
	/**
	 * Null when the reply carries no record.
	 */
	private PASData pasData;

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
	 * Get the PAS record
	 * @return the PAS record
	 */
	public PASData getPasData() {
		return pasData;
	}

	/**
	 * Set the PAS record
	 * @param pasData the PAS record
	 */
	public void setPasData(PASData pasData) {
		this.pasData = pasData;
	}
}
