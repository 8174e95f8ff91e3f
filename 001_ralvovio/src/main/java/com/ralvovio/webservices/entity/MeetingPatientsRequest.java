/*
 * Asks for the patients discussed at one meeting, named by its GUID, with a session key and
 * username, bound as the JAXB root element MeetingPatientsRequest.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "MeetingPatientsRequest")
public class MeetingPatientsRequest implements Serializable {

	private static final long serialVersionUID = -8316512468807702583L;

	private String sessionKey;
	private String username;
	/**
	 * The field and its accessors keep the spelling meetiingGuid, which is also the bound property
	 * name.
	 */
	private String meetiingGuid;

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
	public String getMeetiingGuid() {
		return meetiingGuid;
	}
	public void setMeetiingGuid(String meetiingGuid) {
		this.meetiingGuid = meetiingGuid;
	}

}
