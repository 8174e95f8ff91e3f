/*
 * Holds one patient result row, with fields named after the property path they carry, plus values
 * worked out or filled in apart from those paths. getCurrentAge derives the age from the date of
 * birth each time it is called, and getFields exposes the declared fields by reflection. Unlike
 * the other holders in this package, it does not implement Serializable.
 */
package com.ralvovio.emdt.spring.dto;

import java.lang.reflect.Field;
import java.util.Date;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class PatientsResultsDto {
    /**
     * Field names keep the Patient_ and Patient_careSpells_ path style, and the accessors mirror
     * them, for example getPatient_id; renaming a field changes what getFields returns.
     */
    private Integer Patient_id;
    private String Patient_surname;
    private String Patient_forename;
    private String Patient_hospitalNumber;
    private String Patient_nhsNumber;
    private String Patient_careSpells_primaryClinician_username;
    private Integer Patient_careSpells_id;
    private String Patient_careSpells_primarySite;
    private String Patient_careSpells_status;
    private Integer Patient_priority;
    private Date Patient_dateOfBirth;
    private Date Patient_dateOfDeath;
    private Integer Patient_admittingPhysician;
    /**
     * Boolean, so null is allowed besides true and false.
     */
    private Boolean Patient_deathIndicator;
    private Date Patient_careSpells_modifiedDate;
    private String Patient_guid;
    

    /**
     * Works only as a cache: getCurrentAge overwrites it on every call.
     */
    private int currentAge;
    private Date lastDiscussedAtMeeting;
    
    /**
     * Stored as a String, not a flag; its value comes only from the setter.
     */
    private String primaryClinicianInCSMatchesMeetingTG;

    public Integer getPatient_id() {
		return Patient_id;
	}

	public void setPatient_id(Integer patient_id) {
		Patient_id = patient_id;
	}

	public String getPatient_surname() {
		return Patient_surname;
	}

	public void setPatient_surname(String patient_surname) {
		Patient_surname = patient_surname;
	}

	public String getPatient_forename() {
		return Patient_forename;
	}

	public void setPatient_forename(String patient_forename) {
		Patient_forename = patient_forename;
	}

	public String getPatient_hospitalNumber() {
		return Patient_hospitalNumber;
	}

	public void setPatient_hospitalNumber(String patient_hospitalNumber) {
		Patient_hospitalNumber = patient_hospitalNumber;
	}

	public String getPatient_nhsNumber() {
		return Patient_nhsNumber;
	}

	public void setPatient_nhsNumber(String patient_nhsNumber) {
		Patient_nhsNumber = patient_nhsNumber;
	}

	public String getPatient_careSpells_primaryClinician_username() {
		return Patient_careSpells_primaryClinician_username;
	}

	public void setPatient_careSpells_primaryClinician_username(
			String patient_careSpells_primaryClinician_username) {
		Patient_careSpells_primaryClinician_username = patient_careSpells_primaryClinician_username;
	}

	
	public Integer getPatient_priority() {
		return Patient_priority;
	}

	public void setPatient_priority(Integer patient_priority) {
		Patient_priority = patient_priority;
	}

	public Date getPatient_dateOfBirth() {
		return Patient_dateOfBirth;
	}

	public void setPatient_dateOfBirth(Date patient_dateOfBirth) {
		Patient_dateOfBirth = patient_dateOfBirth;
	}

	public Integer getPatient_admittingPhysician() {
		return Patient_admittingPhysician;
	}

	public void setPatient_admittingPhysician(Integer patient_admittingPhysician) {
		Patient_admittingPhysician = patient_admittingPhysician;
	}

	public Integer getPatient_careSpells_id() {
		return Patient_careSpells_id;
	}

	public void setPatient_careSpells_id(Integer patient_careSpells_id) {
		Patient_careSpells_id = patient_careSpells_id;
	}

	public String getPatient_careSpells_primarySite() {
		return Patient_careSpells_primarySite;
	}

	public void setPatient_careSpells_primarySite(
			String patient_careSpells_primarySite) {
		Patient_careSpells_primarySite = patient_careSpells_primarySite;
	}

	public String getPatient_careSpells_status() {
		return Patient_careSpells_status;
	}

	public void setPatient_careSpells_status(String patient_careSpells_status) {
		Patient_careSpells_status = patient_careSpells_status;
	}

	/**
	 * Years.yearsBetween counts whole years, so someone whose birthday falls later in the year
	 * than today gets one less than the difference in year numbers. In Joda a null date of birth
	 * means now, which gives 0.
	 */
	public int getCurrentAge() {
		//joda calc age based on date of birth.
		LocalDate birthdate = new LocalDate(Patient_dateOfBirth);
		// Today is taken in the default time zone of the JVM.
		LocalDate now = new LocalDate();
		Years age = Years.yearsBetween(birthdate, now);
		currentAge = age.getYears();
		return currentAge;
	}

	/**
	 * A value set here lasts only until the next getCurrentAge call replaces it.
	 */
	public void setCurrentAge(int currentAge) {
		this.currentAge = currentAge;
	}

	public Date getLastDiscussedAtMeeting() {
		return lastDiscussedAtMeeting;
	}

	public void setLastDiscussedAtMeeting(Date lastDiscussedAtMeeting) {
		this.lastDiscussedAtMeeting = lastDiscussedAtMeeting;
	}

	public Boolean getPatient_deathIndicator() {
		return Patient_deathIndicator;
	}

	/**
	 * The parameter name differs, but it sets Patient_deathIndicator.
	 */
	public void setPatient_deathIndicator(Boolean patient_deceasedIndicator) {
		this.Patient_deathIndicator = patient_deceasedIndicator;
	}

	public Date getPatient_dateOfDeath() {
		return Patient_dateOfDeath;
	}

	public void setPatient_dateOfDeath(Date patient_dateOfDeath) {
		Patient_dateOfDeath = patient_dateOfDeath;
	}

	public String getPrimaryClinicianInCSMatchesMeetingTG() {
		return primaryClinicianInCSMatchesMeetingTG;
	}

	public void setPrimaryClinicianInCSMatchesMeetingTG(
			String primaryClinicianInCSMatchesMeetingTG) {
		this.primaryClinicianInCSMatchesMeetingTG = primaryClinicianInCSMatchesMeetingTG;
	}

	public Date getPatient_careSpells_modifiedDate() {
		return Patient_careSpells_modifiedDate;
	}

	public void setPatient_careSpells_modifiedDate(
			Date patient_careSpells_modifiedDate) {
		Patient_careSpells_modifiedDate = patient_careSpells_modifiedDate;
	}
	
    public String getPatient_guid() {
		return Patient_guid;
	}
	
	public void setPatient_guid(String patient_guid) {
		Patient_guid = patient_guid;
	}

	/**
	 * The instance exists only to reach the class. getDeclaredFields returns every field declared
	 * here, private ones included, in no set order, so callers must call setAccessible before
	 * reading values.
	 */
	public static Field[] getFields (){
    	PatientsResultsDto bean = new PatientsResultsDto();
    	Class<PatientsResultsDto> c = (Class<PatientsResultsDto>) bean.getClass();
    	Field[] fields = c.getDeclaredFields();
    	return fields;
    }
                            
}
