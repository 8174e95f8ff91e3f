/*
 * Bundles the fields shown for one response together with the patient and care spell it relates
 * to; every accessor reads or writes its field directly, with no validation or conversion.
 */
package com.ralvovio.referrals.dto;

/**
 * ResponseInfoDTO is used as a data transfer object to contain the information about a response
 * and the patient it belongs to.
 *
 */

public class ResponseInfoDTO {

	/**
	 * Patient id and care spell id are kept as separate Integers, both nullable, and nothing here
	 * checks that the care spell belongs to the patient.
	 */
	private Integer patientId;
	private String patientForename;
	private String patientSurname;
	private Integer patientCareSpellId;
	private String referrerName;
	/**
	 * The response date is plain text, so its format is whatever the code that fills it uses, and
	 * no parsing happens here.
	 */
	private String responseDate;
	private String responseTitle;
	/**
	 * Free text, like actionRequired in ReferralsPatientDTO; neither class links the two.
	 */
	private String actionRequired;
	/**
	 * This flag is a String, not a boolean, and is spelled acknowleged; its getter and setter use
	 * the same spelling, so a property reference to acknowledged would not find them.
	 */
	private String acknowleged;
	/**
	 * @return the patientId
	 */
	public Integer getPatientId() {
		return patientId;
	}
	/**
	 * @param patientId the patientId to set
	 */
	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}
	/**
	 * @return the patientForename
	 */
	public String getPatientForename() {
		return patientForename;
	}
	/**
	 * @param patientForename the patientForename to set
	 */
	public void setPatientForename(String patientForename) {
		this.patientForename = patientForename;
	}
	/**
	 * @return the patientSurname
	 */
	public String getPatientSurname() {
		return patientSurname;
	}
	/**
	 * @param patientSurname the patientSurname to set
	 */
	public void setPatientSurname(String patientSurname) {
		this.patientSurname = patientSurname;
	}
	/**
	 * @return the patientCareSpellId
	 */
	public Integer getPatientCareSpellId() {
		return patientCareSpellId;
	}
	/**
	 * @param patientCareSpellId the patientCareSpellId to set
	 */
	public void setPatientCareSpellId(Integer patientCareSpellId) {
		this.patientCareSpellId = patientCareSpellId;
	}
	/**
	 * @return the referrerName
	 */
	public String getReferrerName() {
		return referrerName;
	}
	/**
	 * @param referrerName the referrerName to set
	 */
	public void setReferrerName(String referrerName) {
		this.referrerName = referrerName;
	}
	/**
	 * @return the responseDate
	 */
	public String getResponseDate() {
		return responseDate;
	}
	/**
	 * @param responseDate the responseDate to set
	 */
	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}
	/**
	 * @return the responseTitle
	 */
	public String getResponseTitle() {
		return responseTitle;
	}
	/**
	 * @param responseTitle the responseTitle to set
	 */
	public void setResponseTitle(String responseTitle) {
		this.responseTitle = responseTitle;
	}
	/**
	 * @return the actionRequired
	 */
	public String getActionRequired() {
		return actionRequired;
	}
	/**
	 * @param actionRequired the actionRequired to set
	 */
	public void setActionRequired(String actionRequired) {
		this.actionRequired = actionRequired;
	}
	/**
	 * @return the acknowleged
	 */
	public String getAcknowleged() {
		return acknowleged;
	}
	/**
	 * @param acknowleged the acknowleged to set
	 */
	public void setAcknowleged(String acknowleged) {
		this.acknowleged = acknowleged;
	}
	
	
}
