/*
 * Returned by ReceiveReferralServiceImpl.authenticateLogin; binds a session key and a response
 * message into the JAXB root element LoginResponse.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "LoginResponse")
public class LoginResponse implements Serializable{
	
	private static final long serialVersionUID = 16736646439938095L;
	/**
	 * Either field may be null, and nothing here ties a message to whether a key is present.
	 */
	protected String sessionKey;
	protected String responseMessage;
	

	/**
	 * Gets the value of the sessionKey property.
	 * 
	 */
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Sets the value of the sessionKey property.
	 * 
	 */
	public void setSessionKey(String value) {
		this.sessionKey = value;
	}

	/**
	 * Gets the value of the responseMessage property.
	 * 
	 */
	public String getResponseMessage() {
		return responseMessage;
	}

	/**
	 * Sets the value of the responseMessage property.
	 * 
	 */
	public void setResponseMessage(String value) {
		this.responseMessage = value;
	}

}
