/*
 * Carries a session key, the username, a patient GUID and the response to record (its text, a
 * title and the date of information) as the JAXB root element SendResponseRequest. sendResponse
 * turns it into a Response form on the patient's latest care spell.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.Date;

@XmlRootElement(name = "SendResponseRequest")
public class SendResponseRequest implements Serializable {

	private static final long serialVersionUID = 3920719185416436219L;

	/**
	 * All fields are null until set; the setters store values exactly as given.
	 */
	private String sessionKey;
	private String username;
	/**
	 * GUID of the patient the response is for.
	 */
	private String guid;
	private String response;
	private String title;
	/**
	 * A null date leaves the dateOfInformation field of the response form empty.
	 */
	private Date dateOfInformation;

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
	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Date getDateOfInformation() {
		return dateOfInformation;
	}
	public void setDateOfInformation(Date dateOfInformation) {
		this.dateOfInformation = dateOfInformation;
	}

}
