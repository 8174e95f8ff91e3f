/*
 * Carries the password, hospital code and secret hash that
 * ReceiveReferralServiceImpl.authenticateLogin receives, bound by JAXB as the HospitalLoginRequest
 * root element.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "HospitalLoginRequest")
public class HospitalLoginRequest implements Serializable {
	
	private static final long serialVersionUID = -2902070446818103821L;

	/**
	 * No field is checked here; all three stay null until set and are passed on exactly as given.
	 */
	protected String password;
	protected String hospitalCode;
	protected String secretHash;

	/**
	 * Gets the value of the password property.
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 */
	public void setPassword(String value) {
		this.password = value;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getSecretHash() {
		return secretHash;
	}

	public void setSecretHash(String secretHash) {
		this.secretHash = secretHash;
	}
}
