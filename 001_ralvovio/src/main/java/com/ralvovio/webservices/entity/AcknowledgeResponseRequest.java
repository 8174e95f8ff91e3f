/*
 * Carries a session key, the username, a patient GUID, an image transfer mode and free notes as
 * the JAXB root element AcknowledgeResponseRequest. The same request serves acknowledgeResponse,
 * submitPatientToHub and getReferralsSummary; only hub submission reads the transfer mode and the
 * notes.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "AcknowledgeResponseRequest")
public class AcknowledgeResponseRequest implements Serializable {

	private static final long serialVersionUID = -6133934873207718446L;

	/**
	 * All fields are null until set; the setters store values exactly as given.
	 */
	private String sessionKey;
	private String username;
	/**
	 * GUID of the patient the request is about.
	 */
	private String guid;
	/**
	 * Code of the chosen image transfer method, needed by hub submission when the referral has
	 * images.
	 */
	private String imageTransferMode;
	private String notes;

	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getImageTransferMode() {
		return imageTransferMode;
	}
	public void setImageTransferMode(String imageTransferMode) {
		this.imageTransferMode = imageTransferMode;
	}
	public String getNotes() {
		return notes;
	}
	public void setNotes(String notes) {
		this.notes = notes;
	}

}
