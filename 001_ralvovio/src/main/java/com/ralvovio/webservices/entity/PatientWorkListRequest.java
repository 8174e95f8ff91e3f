/*
 * Bundles a session key, a username and an int tracking status code as the JAXB root element
 * PatientWorkListRequest.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "PatientWorkListRequest")
public class PatientWorkListRequest implements Serializable {

	private static final long serialVersionUID = 5421311414363532996L;
	private String sessionKey;
	/**
	 * Because it is a primitive int, it reads 0 when never set, so a 0 cannot be told apart from
	 * an absent value.
	 */
	private int trackingStatusCode;
	private String username;
	
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	public int getTrackingStatusCode() {
		return trackingStatusCode;
	}
	public void setTrackingStatusCode(int trackingStatusCode) {
		this.trackingStatusCode = trackingStatusCode;
	}
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	
	
}
