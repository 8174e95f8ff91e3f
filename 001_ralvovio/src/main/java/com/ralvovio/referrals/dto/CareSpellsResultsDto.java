/*
 * Holds one row of a care-spell query result as plain mutable properties, with no logic beyond
 * getters and setters. Most field names spell a property path with underscores in place of dots,
 * such as Patient_careSpell_referralDetails_referralId, so a caller that fills the object by name
 * must use these exact names. Two image counts and a tracking string sit beside the path fields.
 * Every field starts null and stays null until its setter runs, and nothing is checked or derived.
 */
package com.ralvovio.referrals.dto;

import com.ralvovio.entities.ReferralsDefinition;

import java.util.Date;

/**
 * 
 * DTO for results of query for a Care Spell
 *
 */
public class CareSpellsResultsDto {
	/**
	 * Fields begin with an uppercase letter and setter parameters begin lowercase. That one-letter
	 * difference is what lets the setters assign without this., so renaming a parameter to match
	 * its field exactly would turn the assignment into a self-assignment that changes nothing.
	 */
	private String Patient_careSpell_primaryClinician_username;
	private Integer Patient_careSpell_id;
	private String Patient_careSpell_primarySite;
	private String Patient_careSpell_status;
	/**
	 * Status and method are kept as raw Integer codes, and this class neither maps them to names
	 * nor checks their range.
	 */
	private Integer Patient_careSpell_referralDetails_referralStatus;
	private String Patient_careSpell_referralDetails_referringSpecialistUser_username;
	private Integer Patient_careSpell_referralDetails_referringFromHospitalId;
	/**
	 * java.util.Date is mutable and is stored and returned by reference, so a caller that changes
	 * the returned Date changes this object too.
	 */
	private Date Patient_careSpell_referralDetails_referralDate;
	private Integer Patient_careSpell_referralDetails_referralMethod;
	/**
	 * The entity is held by reference, not copied, so edits made through the getter reach the same
	 * instance that other code may hold.
	 */
	private ReferralsDefinition Patient_careSpell_referralDetails_referralsDefinition;
	private Integer Patient_careSpell_referralDetails_referralId;
	/**
	 * Image counts are boxed Integers, so an unset count is null rather than 0, and unboxing one
	 * in arithmetic before it is set throws NullPointerException. The class keeps no rule that
	 * arrived must not exceed requested.
	 */
	private Integer countImgRequested;
	private Integer countImgArrived;
	private String tracking;
	
	public String getPatient_careSpell_primaryClinician_username() {
		return Patient_careSpell_primaryClinician_username;
	}
	public void setPatient_careSpell_primaryClinician_username(
			String patient_careSpell_primaryClinician_username) {
		Patient_careSpell_primaryClinician_username = patient_careSpell_primaryClinician_username;
	}
	public Integer getPatient_careSpell_id() {
		return Patient_careSpell_id;
	}
	public void setPatient_careSpell_id(Integer patient_careSpell_id) {
		Patient_careSpell_id = patient_careSpell_id;
	}
	public String getPatient_careSpell_primarySite() {
		return Patient_careSpell_primarySite;
	}
	public void setPatient_careSpell_primarySite(
			String patient_careSpell_primarySite) {
		Patient_careSpell_primarySite = patient_careSpell_primarySite;
	}
	public String getPatient_careSpell_status() {
		return Patient_careSpell_status;
	}
	public void setPatient_careSpell_status(String patient_careSpell_status) {
		Patient_careSpell_status = patient_careSpell_status;
	}
	public Integer getPatient_careSpell_referralDetails_referralStatus() {
		return Patient_careSpell_referralDetails_referralStatus;
	}
	public void setPatient_careSpell_referralDetails_referralStatus(
			Integer patient_careSpell_referralDetails_referralStatus) {
		Patient_careSpell_referralDetails_referralStatus = patient_careSpell_referralDetails_referralStatus;
	}
	public String getPatient_careSpell_referralDetails_referringSpecialistUser_username() {
		return Patient_careSpell_referralDetails_referringSpecialistUser_username;
	}
	public void setPatient_careSpell_referralDetails_referringSpecialistUser_username(
			String patient_careSpell_referralDetails_referringSpecialistUser_username) {
		Patient_careSpell_referralDetails_referringSpecialistUser_username = patient_careSpell_referralDetails_referringSpecialistUser_username;
	}
	public Integer getPatient_careSpell_referralDetails_referringFromHospitalId() {
		return Patient_careSpell_referralDetails_referringFromHospitalId;
	}
	public void setPatient_careSpell_referralDetails_referringFromHospitalId(
			Integer patient_careSpell_referralDetails_referringFromHospitalId) {
		Patient_careSpell_referralDetails_referringFromHospitalId = patient_careSpell_referralDetails_referringFromHospitalId;
	}
	public Date getPatient_careSpell_referralDetails_referralDate() {
		return Patient_careSpell_referralDetails_referralDate;
	}
	public void setPatient_careSpell_referralDetails_referralDate(
			Date patient_careSpell_referralDetails_referralDate) {
		Patient_careSpell_referralDetails_referralDate = patient_careSpell_referralDetails_referralDate;
	}
	public Integer getPatient_careSpell_referralDetails_referralMethod() {
		return Patient_careSpell_referralDetails_referralMethod;
	}
	public void setPatient_careSpell_referralDetails_referralMethod(
			Integer patient_careSpell_referralDetails_referralMethod) {
		Patient_careSpell_referralDetails_referralMethod = patient_careSpell_referralDetails_referralMethod;
	}
	public ReferralsDefinition getPatient_careSpell_referralDetails_referralsDefinition() {
		return Patient_careSpell_referralDetails_referralsDefinition;
	}
	public void setPatient_careSpell_referralDetails_referralsDefinition(
			ReferralsDefinition patient_careSpell_referralDetails_referralsDefinition) {
		Patient_careSpell_referralDetails_referralsDefinition = patient_careSpell_referralDetails_referralsDefinition;
	}
	public Integer getPatient_careSpell_referralDetails_referralId() {
		return Patient_careSpell_referralDetails_referralId;
	}
	public void setPatient_careSpell_referralDetails_referralId(
			Integer patient_careSpell_referralDetails_referralId) {
		Patient_careSpell_referralDetails_referralId = patient_careSpell_referralDetails_referralId;
	}
	/**
	 * The count setters store whatever is passed, including null or a negative number.
	 */
	public Integer getCountImgRequested() {
		return countImgRequested;
	}
	public void setCountImgRequested(Integer countImgRequested) {
		this.countImgRequested = countImgRequested;
	}
	public String getTracking() {
		return tracking;
	}
	public void setTracking(String tracking) {
		this.tracking = tracking;
	}
	public Integer getCountImgArrived() {
		return countImgArrived;
	}
	public void setCountImgArrived(Integer countImgArrived) {
		this.countImgArrived = countImgArrived;
	}

}
