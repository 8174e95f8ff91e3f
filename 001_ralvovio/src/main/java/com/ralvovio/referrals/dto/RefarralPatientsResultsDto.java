/*
 * Carries one patient row in referral search results, with identity fields, date of birth,
 * priority, a list of care-spell rows and a meeting date. Apart from getCurrentAge, which computes
 * the patient's age from the stored date of birth every time it is read, the members only store
 * and return values.
 */
package com.ralvovio.referrals.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class RefarralPatientsResultsDto {

	private Integer Patient_id;
	private String Patient_surname;
	private String Patient_forename;
	private String Patient_hospitalNumber;
	private String Patient_nhsNumber;
	private Integer Patient_priority;
	private Date Patient_dateOfBirth;
	private Integer Patient_admittingPhysician;
	/**
	 * Only a cache for the last getCurrentAge result; getCurrentAge overwrites it on every call.
	 */
	private int currentAge;
	/**
	 * Starts as an empty list, so callers can add care spells without setting a list first.
	 */
	private List<CareSpellsResultsDto> CareSpellsResultsDtoList = new ArrayList<CareSpellsResultsDto>();
	private Date meetingDate;
	private String Patient_guid;
	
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
	public int getCurrentAge() {
		// Joda converts the Date using the default time zone; a null date of birth counts as now,
		// which yields an age of 0.
		LocalDate birthdate = new LocalDate (Patient_dateOfBirth);
		LocalDate now = new LocalDate();
		// Counts whole years only. A patient whose 40th birthday is tomorrow gets 39, and gets 40
		// from that day on.
		Years age = Years.yearsBetween(birthdate, now);
		// Overwrites the field, so any value given to setCurrentAge is lost at the next read.
		currentAge = age.getYears();
		return currentAge;
	}
	/**
	 * Its value survives only until getCurrentAge is next called, because that getter always
	 * recomputes it.
	 */
	public void setCurrentAge(int currentAge) {
		this.currentAge = currentAge;
	}
	public List<CareSpellsResultsDto> getCareSpellsResultsDtoList() {
		return CareSpellsResultsDtoList;
	}
	public void setCareSpellsResultsDtoList(
			List<CareSpellsResultsDto> careSpellsResultsDtoList) {
		CareSpellsResultsDtoList = careSpellsResultsDtoList;
	}
	public Date getMeetingDate() {
		return meetingDate;
	}
	public void setMeetingDate(Date meetingDate) {
		this.meetingDate = meetingDate;
	}
	public String getPatient_guid() {
		return Patient_guid;
	}
	public void setPatient_guid(String patient_guid) {
		Patient_guid = patient_guid;
	}
	
}
