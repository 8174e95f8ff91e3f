/*
 * Carries one row of a referral-patient projection as twenty flat, nullable fields. Their
 * underscore-joined names trace a path from the referral through its care spell to the patient,
 * the referring user and the referral definition. Every getter and setter only reads or writes its
 * own field, with no checks or conversion. A field left unset therefore stays null, and dates and
 * status values keep whatever type the field declares. The static getFields reflects over the
 * class and returns its declared fields, so the set of column names can be read from the field
 * declarations at run time.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.ReferralsDefinition;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * ReferralPatientsProjectionsDto is used as a data transfer object for referral
 * patient projections; the field names follow the property paths of the
 * projected columns.
 *
 */

public class ReferralPatientsProjectionsDto {
	/**
	 * Each underscore stands where a path step would be, so this field matches ReferralDetails,
	 * then careSpell, then patient, then id; renaming a field changes the name getFields reports
	 * for it.
	 */
	private Integer ReferralDetails_careSpell_patient_id;
	private String ReferralDetails_careSpell_patient_surname;
	private String ReferralDetails_careSpell_patient_forename;
	private String ReferralDetails_careSpell_patient_hospitalNumber;
	private String ReferralDetails_careSpell_patient_nhsNumber;
	private Integer ReferralDetails_careSpell_patient_priority;
	/**
	 * Date of birth is held as a Date, while the referral date further down is a String, so code
	 * that formats them must handle the two differently.
	 */
	private Date ReferralDetails_careSpell_patient_dateOfBirth;
	private Integer ReferralDetails_careSpell_patient_admittingPhysician;
	private Integer ReferralDetails_careSpell_id;
	private String ReferralDetails_careSpell_primarySite;
	private String ReferralDetails_careSpell_status;
	private String ReferralDetails_careSpell_primaryClinician_username;
	/**
	 * Unlike the other fields, this one holds a whole ReferralsDefinition object rather than a
	 * single column value, and its getter hands back that same reference.
	 */
	private ReferralsDefinition ReferralDetails_referralsDefinition;
	/**
	 * The referral status is an Integer whereas the care spell status above is a String; both are
	 * stored exactly as set.
	 */
	private Integer ReferralDetails_referralStatus;
	private String ReferralDetails_referringSpecialistUser_username;
	private String ReferralDetails_referringFromHospitalId;
	/**
	 * Stored as text with no parsing, so no date format is enforced here; whatever string is set
	 * is returned unchanged.
	 */
	private String ReferralDetails_referralDate;
	private String ReferralDetails_referralMethod;
	private String ReferralDetails_referralId;
	/**
	 * Typed Integer like the patient id, and nothing in this class relates the two values or
	 * checks either of them.
	 */
	private Integer ReferralDetails_careSpell_patient_guid;
	
	public Integer getReferralDetails_careSpell_patient_id() {
		return ReferralDetails_careSpell_patient_id;
	}
	/**
	 * Setters accept null and any value without validation, so passing null clears a field.
	 */
	public void setReferralDetails_careSpell_patient_id(
			Integer referralDetails_careSpell_patient_id) {
		ReferralDetails_careSpell_patient_id = referralDetails_careSpell_patient_id;
	}
	public String getReferralDetails_careSpell_patient_surname() {
		return ReferralDetails_careSpell_patient_surname;
	}
	public void setReferralDetails_careSpell_patient_surname(
			String referralDetails_careSpell_patient_surname) {
		ReferralDetails_careSpell_patient_surname = referralDetails_careSpell_patient_surname;
	}
	public String getReferralDetails_careSpell_patient_forename() {
		return ReferralDetails_careSpell_patient_forename;
	}
	public void setReferralDetails_careSpell_patient_forename(
			String referralDetails_careSpell_patient_forename) {
		ReferralDetails_careSpell_patient_forename = referralDetails_careSpell_patient_forename;
	}
	public String getReferralDetails_careSpell_patient_hospitalNumber() {
		return ReferralDetails_careSpell_patient_hospitalNumber;
	}
	public void setReferralDetails_careSpell_patient_hospitalNumber(
			String referralDetails_careSpell_patient_hospitalNumber) {
		ReferralDetails_careSpell_patient_hospitalNumber = referralDetails_careSpell_patient_hospitalNumber;
	}
	public String getReferralDetails_careSpell_patient_nhsNumber() {
		return ReferralDetails_careSpell_patient_nhsNumber;
	}
	public void setReferralDetails_careSpell_patient_nhsNumber(
			String referralDetails_careSpell_patient_nhsNumber) {
		ReferralDetails_careSpell_patient_nhsNumber = referralDetails_careSpell_patient_nhsNumber;
	}
	public Integer getReferralDetails_careSpell_patient_priority() {
		return ReferralDetails_careSpell_patient_priority;
	}
	public void setReferralDetails_careSpell_patient_priority(
			Integer referralDetails_careSpell_patient_priority) {
		ReferralDetails_careSpell_patient_priority = referralDetails_careSpell_patient_priority;
	}
	public Date getReferralDetails_careSpell_patient_dateOfBirth() {
		return ReferralDetails_careSpell_patient_dateOfBirth;
	}
	public void setReferralDetails_careSpell_patient_dateOfBirth(
			Date referralDetails_careSpell_patient_dateOfBirth) {
		ReferralDetails_careSpell_patient_dateOfBirth = referralDetails_careSpell_patient_dateOfBirth;
	}
	public Integer getReferralDetails_careSpell_patient_admittingPhysician() {
		return ReferralDetails_careSpell_patient_admittingPhysician;
	}
	public void setReferralDetails_careSpell_patient_admittingPhysician(
			Integer referralDetails_careSpell_patient_admittingPhysician) {
		ReferralDetails_careSpell_patient_admittingPhysician = referralDetails_careSpell_patient_admittingPhysician;
	}
	public Integer getReferralDetails_careSpell_id() {
		return ReferralDetails_careSpell_id;
	}
	public void setReferralDetails_careSpell_id(
			Integer referralDetails_careSpell_id) {
		ReferralDetails_careSpell_id = referralDetails_careSpell_id;
	}
	public String getReferralDetails_careSpell_primarySite() {
		return ReferralDetails_careSpell_primarySite;
	}
	public void setReferralDetails_careSpell_primarySite(
			String referralDetails_careSpell_primarySite) {
		ReferralDetails_careSpell_primarySite = referralDetails_careSpell_primarySite;
	}
	public String getReferralDetails_careSpell_status() {
		return ReferralDetails_careSpell_status;
	}
	public void setReferralDetails_careSpell_status(
			String referralDetails_careSpell_status) {
		ReferralDetails_careSpell_status = referralDetails_careSpell_status;
	}
	public String getReferralDetails_careSpell_primaryClinician_username() {
		return ReferralDetails_careSpell_primaryClinician_username;
	}
	public void setReferralDetails_careSpell_primaryClinician_username(
			String referralDetails_careSpell_primaryClinician_username) {
		ReferralDetails_careSpell_primaryClinician_username = referralDetails_careSpell_primaryClinician_username;
	}

	public ReferralsDefinition getReferralDetails_referralsDefinition() {
		return ReferralDetails_referralsDefinition;
	}
	public void setReferralDetails_referralsDefinition(
			ReferralsDefinition referralDetails_referralsDefinition) {
		ReferralDetails_referralsDefinition = referralDetails_referralsDefinition;
	}
	public Integer getReferralDetails_referralStatus() {
		return ReferralDetails_referralStatus;
	}
	public void setReferralDetails_referralStatus(
			Integer referralDetails_referralStatus) {
		ReferralDetails_referralStatus = referralDetails_referralStatus;
	}
	public String getReferralDetails_referringSpecialistUser_username() {
		return ReferralDetails_referringSpecialistUser_username;
	}
	public void setReferralDetails_referringSpecialistUser_username(
			String referralDetails_referringSpecialistUser_username) {
		ReferralDetails_referringSpecialistUser_username = referralDetails_referringSpecialistUser_username;
	}
	public String getReferralDetails_referringFromHospitalId() {
		return ReferralDetails_referringFromHospitalId;
	}
	public void setReferralDetails_referringFromHospitalId(
			String referralDetails_referringFromHospitalId) {
		ReferralDetails_referringFromHospitalId = referralDetails_referringFromHospitalId;
	}
	public String getReferralDetails_referralDate() {
		return ReferralDetails_referralDate;
	}
	public void setReferralDetails_referralDate(String referralDetails_referralDate) {
		ReferralDetails_referralDate = referralDetails_referralDate;
	}	

	public String getReferralDetails_referralMethod() {
		return ReferralDetails_referralMethod;
	}
	public void setReferralDetails_referralMethod(
			String referralDetails_referralMethod) {
		ReferralDetails_referralMethod = referralDetails_referralMethod;
	}
	public String getReferralDetails_referralId() {
		return ReferralDetails_referralId;
	}
	public void setReferralDetails_referralId(String referralDetails_referralId) {
		ReferralDetails_referralId = referralDetails_referralId;
	}
	public Integer getReferralDetails_careSpell_patient_guid() {
		return ReferralDetails_careSpell_patient_guid;
	}
	public void setReferralDetails_careSpell_patient_guid(
			Integer referralDetails_careSpell_patient_guid) {
		ReferralDetails_careSpell_patient_guid = referralDetails_careSpell_patient_guid;
	}
	/**
	 * This method uses reflection to get all the declared fields of the bean class
	 * @return the declared fields
	 */
	public static Field[] getFields() {
		// The instance exists only to reach its runtime Class; none of its fields are read, so
		// their all being null has no effect on the result.
		final ReferralPatientsProjectionsDto bean = new ReferralPatientsProjectionsDto();
		// The cast is unchecked but cannot fail, because the object was just built from this exact
		// class, so getClass returns this class and never a subclass.
		final Class<ReferralPatientsProjectionsDto> c = (Class<ReferralPatientsProjectionsDto>) bean.getClass();
		// getDeclaredFields returns every field declared here, private ones included but none
		// inherited, and the reflection API promises no particular order, so fields should be
		// matched by name rather than by position.
		final Field[] fields = c.getDeclaredFields();
		return fields; 
	}


}
