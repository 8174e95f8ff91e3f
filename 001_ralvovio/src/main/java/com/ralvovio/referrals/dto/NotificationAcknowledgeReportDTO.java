/*
 * Carries one row of a report on referral acknowledgements, with patient details, referral
 * parties, dates and flags. Every field is a String, so values such as ages, day counts and dates
 * are stored as text that is already formatted, and the class neither parses nor checks them.
 * Callers fill it through the setters and read it back unchanged through the getters.
 */
package com.ralvovio.referrals.dto;

public class NotificationAcknowledgeReportDTO {

	/**
	 * Kept separate from acknowledgementReceived; no code here links the two, so each must be set
	 * on its own.
	 */
	private String ackReceived;
	/**
	 * Text, not a number: sorting or arithmetic on it needs the caller to parse it first.
	 */
	private String daysOld;
	private String patientName;
	private String dateOfBirth;
	private String age;
	/**
	 * The capitalised name leads to the accessor pair getNHSNumber/setNHSNumber. Templates or
	 * binders that derive property names from accessors depend on that exact spelling.
	 */
	private String NHSNumber;
	private String referredTo;
	private String referredByConsultant;
	private String refSubmittedBy;
	private String referringHospital;
	private String acknowledgementReceived;
	private String responseSent;
	/**
	 * Like refDate below, this is preformatted text; nothing here enforces a date pattern.
	 */
	private String ackDate;
	private String refDate;



	public String getRefDate() {
		return refDate;
	}

	public void setRefDate(String refDate) {
		this.refDate = refDate;
	}

	public String getAckDate() {
		return ackDate;
	}

	public void setAckDate(String ackDate) {
		this.ackDate = ackDate;
	}

	public String getResponseSent() {
		return responseSent;
	}

	public void setResponseSent(String responseSent) {
		this.responseSent = responseSent;
	}

	public String getAckReceived() {
		return ackReceived;
	}

	public void setAckReceived(String ackReceived) {
		this.ackReceived = ackReceived;
	}

	public String getDaysOld() {
		return daysOld;
	}

	public void setDaysOld(String daysOld) {
		this.daysOld = daysOld;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getNHSNumber() {
		return NHSNumber;
	}

	/**
	 * The parameter is named differently from the field, so the plain assignment below needs no
	 * "this." prefix.
	 */
	public void setNHSNumber(String number) {
		NHSNumber = number;
	}

	public String getReferredTo() {
		return referredTo;
	}

	public void setReferredTo(String referredTo) {
		this.referredTo = referredTo;
	}

	public String getReferredByConsultant() {
		return referredByConsultant;
	}

	public void setReferredByConsultant(String referredByConsultant) {
		this.referredByConsultant = referredByConsultant;
	}

	public String getRefSubmittedBy() {
		return refSubmittedBy;
	}

	public void setRefSubmittedBy(String refSubmittedBy) {
		this.refSubmittedBy = refSubmittedBy;
	}

	public String getReferringHospital() {
		return referringHospital;
	}

	public void setReferringHospital(String referringHospital) {
		this.referringHospital = referringHospital;
	}
	public String getAcknowledgementReceived() {
		return acknowledgementReceived;
	}

	public void setAcknowledgementReceived(String acknowledgementReceived) {
		this.acknowledgementReceived = acknowledgementReceived;
	}

}
