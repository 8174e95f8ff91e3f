/*
 * Carries a session key, the username and the ReferralsPatientDTO of the patient to create, bound
 * as the JAXB root element CreatePatientRequest.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.referrals.dto.ReferralsPatientDTO;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "CreatePatientRequest")
public class CreatePatientRequest implements Serializable {

	private static final long serialVersionUID = -1486306451372826713L;

	private String sessionKey;
	private String username;
	/**
	 * Null until set; validateCreatePatientRequest rejects a request without it.
	 */
	private ReferralsPatientDTO referralsPatientDTO;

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
	public ReferralsPatientDTO getReferralsPatientDTO() {
		return referralsPatientDTO;
	}
	public void setReferralsPatientDTO(ReferralsPatientDTO referralsPatientDTO) {
		this.referralsPatientDTO = referralsPatientDTO;
	}

}
