/*
 * Carries one row of a report on referral notification emails, with patient, referral,
 * image-arrival and acknowledgement details. All fields are Strings holding values that are
 * already formatted, so dates, ages and day counts arrive as text and the class does no
 * conversion. It mirrors the acknowledgement report row but uses referralDate and imagesArrived
 * where that row uses refDate and ackReceived.
 */
package com.ralvovio.referrals.dto;

public class NotificationEmailReportDTO {

	private String referralDate;
	/**
	 * Stored as text; any comparison or arithmetic on the age of the referral needs the caller to
	 * parse it.
	 */
	private String daysOld;
	private String patientName;
	private String dateOfBirth;
	private String age;
	/**
	 * The field is capitalised, so its accessors are getNHSNumber/setNHSNumber; property lookups
	 * by name must use that spelling.
	 */
	private String NHSNumber;
	private String referredTo;
	private String referredByConsultant;
	private String refSubmittedBy;
	private String referringHospital;
	/**
	 * A free-form String flag; the class accepts any value, including null or an empty string.
	 */
	private String imagesArrived;
	private String responseSent;
	private String ackDate;
	private String acknowledgementReceived;

	public String getAcknowledgementReceived() {
		return acknowledgementReceived;
	}

	public void setAcknowledgementReceived(String acknowledgementReceived) {
		this.acknowledgementReceived = acknowledgementReceived;
	}

	public String getReferralDate() {
		return referralDate;
	}

	public void setReferralDate(String referralDate) {
		this.referralDate = referralDate;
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
	 * The parameter name differs from the field name, so the field is assigned without "this.".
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

	public String getImagesArrived() {
		return imagesArrived;
	}

	public void setImagesArrived(String imagesArrived) {
		this.imagesArrived = imagesArrived;
	}

	public String getResponseSent() {
		return responseSent;
	}

	public void setResponseSent(String responseSent) {
		this.responseSent = responseSent;
	}

	public String getReferredByConsultant() {
		return referredByConsultant;
	}

	public void setReferredByConsultant(String referredByConsultant) {
		this.referredByConsultant = referredByConsultant;
	}

	public String getAckDate() {
		return ackDate;
	}

	public void setAckDate(String ackDate) {
		this.ackDate = ackDate;
	}

}
