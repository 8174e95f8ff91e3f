/*
 * Read-only JPA entity for one patient record of the hospital's Patient Administration System,
 * held in the PAS_DATA table of the separate PASPERSISTENCE database and keyed by the hospital
 * number. It carries the patient's demographics, address, GP, consultant, next of kin and clinic
 * details, some dates also as the feed's raw strings. Records also arrive as JSON from the PAS REST
 * service (read field by field by Gson) and from the inbound PAS web service, and the patient
 * record copies its details from here.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "PAS_DATA")
public class PASData implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = -3427754190352276301L;

	private String hospitalNumber;
	private String nhsNumber;
	private Date dateOfBirth;
	private String title;
	private String forename;
	private String surname;
	private String homeTelephone;
	private String workTelephone;
	private String patientMobile;
	private String patientEmailAddress;
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String homePostcode;
	private String sexCode;
	private String ethnicCode;
	private String religion;
	private String maritalStatus;
	private String gpGmpCode;
	private String gpForename;
	private String gpSurname;
	private String gpTelephoneNumber;
	private String gpFaxNumber;
	private String gpAddress1;
	private String gpAddress2;
	private String gpAddress3;
	private String gpAddress4;
	private String gpPostcode;
	private String consultantCode;
	private String consultantSurname;
	private String consultantForename;
	private String sapInstutionCode;
	private String ralvovioClinicGroupCode;
	/**
	 * Nothing in this class sets or refreshes dateLastEdited or lastAppointmentDate; they change
	 * only through their setters or when a row is loaded.
	 */
	private Date lastAppointmentDate;
	private Date dateLastEdited;
	/**
	 * The text forms of the birth and death dates are separate columns from the Date fields. No
	 * code here links them, so setting one leaves the others as they were, and a record can hold a
	 * text date that does not match its Date value.
	 */
	private String dateOfBirthString;
	private String dateOfDeathString;
	private Date dateOfDeath;
	private String dateOfBirthFromYYYYMMDD;
	private String dateOfDeathFromYYYYMMDD;
	private String gpPracticeCode;
	private String gpPracticeName;
	private String gpEmailAddress;
	private String gpPctCode;
	private String gpPctName;
	private String registeredSite;
	private String pctCode;
	private String pctName;
	private String nokSurname;
	private String nokForenames;
	private String nokAddress;
	private String nokPostcode;
	private String nokCountry;
	private String nokTelephoneNumber1;
	private String nokTelephoneNumber2;
	private String nokRelationship;
	private String admittingPhysician;
	private String occupation;
	private String nationality;
	/**
	 * This is a Boolean wrapper, not a primitive, so it is null when the column is null. Unboxing
	 * it in a plain if or a boolean assignment would then throw a NullPointerException, so callers
	 * must test for null first.
	 */
	private Boolean deathIndicator;
	private String country;

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows, and Gson also
	 * uses a no-argument constructor when one is present.
	 */
	public PASData() {
	}

	/**
	 * The PAS identifies a patient by hospital number, so it is the key of the record.
	 */
	@Id
	@Column(name = "HOSPITAL_NUMBER", nullable = false, updatable = false)
	public String getHospitalNumber() {
		return hospitalNumber;
	}

	/**
	 * The hospital number has no generated value, so the caller must set it before the entity is
	 * persisted. Because the column is updatable=false, changing it on an already stored entity is
	 * not written back by an update.
	 */
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}

	/**
	 * Only HOSPITAL_NUMBER is declared non-null. This column and every one below take the default
	 * nullable mapping, so any of these getters may return null for a record that lacks the value.
	 */
	@Column(name = "NHS_NUMBER")
	public String getNhsNumber() {
		return nhsNumber;
	}

	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}

	@Column(name = "DATE_OF_BIRTH")
	public Date getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * This stores the caller's Date object itself, and the getter returns that same object.
	 * Mutating it afterwards, for example with setTime, changes this record's date as well and can
	 * be flushed to the column.
	 */
	public void setDateOfBirth(Date dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	@Column(name = "TITLE")
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Column(name = "FORENAME")
	public String getForename() {
		return forename;
	}

	public void setForename(String forename) {
		this.forename = forename;
	}

	@Column(name = "SURNAME")
	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	@Column(name = "HOME_TELEPHONE")
	public String getHomeTelephone() {
		return homeTelephone;
	}

	public void setHomeTelephone(String homeTelephone) {
		this.homeTelephone = homeTelephone;
	}

	@Column(name = "WORK_TELEPHONE")
	public String getWorkTelephone() {
		return workTelephone;
	}

	public void setWorkTelephone(String workTelephone) {
		this.workTelephone = workTelephone;
	}

	@Column(name = "PATIENT_MOBILE")
	public String getPatientMobile() {
		return patientMobile;
	}

	public void setPatientMobile(String patientMobile) {
		this.patientMobile = patientMobile;
	}

	@Column(name = "PATIENT_EMAIL_ADDRESS")
	public String getPatientEmailAddress() {
		return patientEmailAddress;
	}

	public void setPatientEmailAddress(String patientEmailAddress) {
		this.patientEmailAddress = patientEmailAddress;
	}

	@Column(name = "ADDRESS1")
	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	@Column(name = "ADDRESS2")
	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	@Column(name = "ADDRESS3")
	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	@Column(name = "ADDRESS4")
	public String getAddress4() {
		return address4;
	}

	public void setAddress4(String address4) {
		this.address4 = address4;
	}

	@Column(name = "HOME_POSTCODE")
	public String getHomePostcode() {
		return homePostcode;
	}

	public void setHomePostcode(String homePostcode) {
		this.homePostcode = homePostcode;
	}

	@Column(name = "SEX_CODE")
	public String getSexCode() {
		return sexCode;
	}

	public void setSexCode(String sexCode) {
		this.sexCode = sexCode;
	}

	@Column(name = "ETHNIC_CODE")
	public String getEthnicCode() {
		return ethnicCode;
	}

	public void setEthnicCode(String ethnicCode) {
		this.ethnicCode = ethnicCode;
	}

	@Column(name = "RELIGION")
	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	@Column(name = "MARITAL_STATUS")
	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	@Column(name = "GP_GMP_CODE")
	public String getGpGmpCode() {
		return gpGmpCode;
	}

	public void setGpGmpCode(String gpGmpCode) {
		this.gpGmpCode = gpGmpCode;
	}

	@Column(name = "GP_FORENAME")
	public String getGpForename() {
		return gpForename;
	}

	public void setGpForename(String gpForename) {
		this.gpForename = gpForename;
	}

	@Column(name = "GP_SURNAME")
	public String getGpSurname() {
		return gpSurname;
	}

	public void setGpSurname(String gpSurname) {
		this.gpSurname = gpSurname;
	}

	@Column(name = "GP_TELEPHONE_NUMBER")
	public String getGpTelephoneNumber() {
		return gpTelephoneNumber;
	}

	public void setGpTelephoneNumber(String gpTelephoneNumber) {
		this.gpTelephoneNumber = gpTelephoneNumber;
	}

	@Column(name = "GP_FAX_NUMBER")
	public String getGpFaxNumber() {
		return gpFaxNumber;
	}

	public void setGpFaxNumber(String gpFaxNumber) {
		this.gpFaxNumber = gpFaxNumber;
	}

	@Column(name = "GP_ADDRESS1")
	public String getGpAddress1() {
		return gpAddress1;
	}

	public void setGpAddress1(String gpAddress1) {
		this.gpAddress1 = gpAddress1;
	}

	@Column(name = "GP_ADDRESS2")
	public String getGpAddress2() {
		return gpAddress2;
	}

	public void setGpAddress2(String gpAddress2) {
		this.gpAddress2 = gpAddress2;
	}

	@Column(name = "GP_ADDRESS3")
	public String getGpAddress3() {
		return gpAddress3;
	}

	public void setGpAddress3(String gpAddress3) {
		this.gpAddress3 = gpAddress3;
	}

	@Column(name = "GP_ADDRESS4")
	public String getGpAddress4() {
		return gpAddress4;
	}

	public void setGpAddress4(String gpAddress4) {
		this.gpAddress4 = gpAddress4;
	}

	@Column(name = "GP_POSTCODE")
	public String getGpPostcode() {
		return gpPostcode;
	}

	public void setGpPostcode(String gpPostcode) {
		this.gpPostcode = gpPostcode;
	}

	@Column(name = "CONSULTANT_CODE")
	public String getConsultantCode() {
		return consultantCode;
	}

	public void setConsultantCode(String consultantCode) {
		this.consultantCode = consultantCode;
	}

	@Column(name = "CONSULTANT_SURNAME")
	public String getConsultantSurname() {
		return consultantSurname;
	}

	public void setConsultantSurname(String consultantSurname) {
		this.consultantSurname = consultantSurname;
	}

	@Column(name = "CONSULTANT_FORENAME")
	public String getConsultantForename() {
		return consultantForename;
	}

	public void setConsultantForename(String consultantForename) {
		this.consultantForename = consultantForename;
	}

	@Column(name = "SAP_INSTUTION_CODE")
	public String getSapInstutionCode() {
		return sapInstutionCode;
	}

	public void setSapInstutionCode(String sapInstutionCode) {
		this.sapInstutionCode = sapInstutionCode;
	}

	@Column(name = "RALVOVIO_CLINIC_GROUP_CODE")
	public String getRalvovioClinicGroupCode() {
		return ralvovioClinicGroupCode;
	}

	public void setRalvovioClinicGroupCode(String ralvovioClinicGroupCode) {
		this.ralvovioClinicGroupCode = ralvovioClinicGroupCode;
	}

	@Column(name = "LAST_APPOINTMENT_DATE")
	public Date getLastAppointmentDate() {
		return lastAppointmentDate;
	}

	public void setLastAppointmentDate(Date lastAppointmentDate) {
		this.lastAppointmentDate = lastAppointmentDate;
	}

	@Column(name = "DATE_LAST_EDITED")
	public Date getDateLastEdited() {
		return dateLastEdited;
	}

	public void setDateLastEdited(Date dateLastEdited) {
		this.dateLastEdited = dateLastEdited;
	}

	@Column(name = "DATE_OF_BIRTH_STRING")
	public String getDateOfBirthString() {
		return dateOfBirthString;
	}

	public void setDateOfBirthString(String dateOfBirthString) {
		this.dateOfBirthString = dateOfBirthString;
	}

	@Column(name = "DATE_OF_DEATH_STRING")
	public String getDateOfDeathString() {
		return dateOfDeathString;
	}

	public void setDateOfDeathString(String dateOfDeathString) {
		this.dateOfDeathString = dateOfDeathString;
	}

	/**
	 * A date of death, its text forms and deathIndicator are independent columns. Nothing here
	 * keeps them consistent, so a record may carry any one of them without the others.
	 */
	@Column(name = "DATE_OF_DEATH")
	public Date getDateOfDeath() {
		return dateOfDeath;
	}

	public void setDateOfDeath(Date dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
	}

	/**
	 * The value is held as plain text, so no parsing or format check happens on this path.
	 * Whatever string the setter receives, including an empty one, is stored as given.
	 */
	@Column(name = "DATE_OF_BIRTH_FROM_YYYYMMDD")
	public String getDateOfBirthFromYYYYMMDD() {
		return dateOfBirthFromYYYYMMDD;
	}

	public void setDateOfBirthFromYYYYMMDD(String dateOfBirthFromYYYYMMDD) {
		this.dateOfBirthFromYYYYMMDD = dateOfBirthFromYYYYMMDD;
	}

	@Column(name = "DATE_OF_DEATH_FROM_YYYYMMDD")
	public String getDateOfDeathFromYYYYMMDD() {
		return dateOfDeathFromYYYYMMDD;
	}

	public void setDateOfDeathFromYYYYMMDD(String dateOfDeathFromYYYYMMDD) {
		this.dateOfDeathFromYYYYMMDD = dateOfDeathFromYYYYMMDD;
	}

	@Column(name = "GP_PRACTICE_CODE")
	public String getGpPracticeCode() {
		return gpPracticeCode;
	}

	public void setGpPracticeCode(String gpPracticeCode) {
		this.gpPracticeCode = gpPracticeCode;
	}

	@Column(name = "GP_PRACTICE_NAME")
	public String getGpPracticeName() {
		return gpPracticeName;
	}

	public void setGpPracticeName(String gpPracticeName) {
		this.gpPracticeName = gpPracticeName;
	}

	@Column(name = "GP_EMAIL_ADDRESS")
	public String getGpEmailAddress() {
		return gpEmailAddress;
	}

	public void setGpEmailAddress(String gpEmailAddress) {
		this.gpEmailAddress = gpEmailAddress;
	}

	@Column(name = "GP_PCT_CODE")
	public String getGpPctCode() {
		return gpPctCode;
	}

	public void setGpPctCode(String gpPctCode) {
		this.gpPctCode = gpPctCode;
	}

	@Column(name = "GP_PCT_NAME")
	public String getGpPctName() {
		return gpPctName;
	}

	public void setGpPctName(String gpPctName) {
		this.gpPctName = gpPctName;
	}

	@Column(name = "REGISTERED_SITE")
	public String getRegisteredSite() {
		return registeredSite;
	}

	public void setRegisteredSite(String registeredSite) {
		this.registeredSite = registeredSite;
	}

	@Column(name = "PCT_CODE")
	public String getPctCode() {
		return pctCode;
	}

	public void setPctCode(String pctCode) {
		this.pctCode = pctCode;
	}

	@Column(name = "PCT_NAME")
	public String getPctName() {
		return pctName;
	}

	public void setPctName(String pctName) {
		this.pctName = pctName;
	}

	@Column(name = "NOK_SURNAME")
	public String getNokSurname() {
		return nokSurname;
	}

	public void setNokSurname(String nokSurname) {
		this.nokSurname = nokSurname;
	}

	@Column(name = "NOK_FORENAMES")
	public String getNokForenames() {
		return nokForenames;
	}

	public void setNokForenames(String nokForenames) {
		this.nokForenames = nokForenames;
	}

	@Column(name = "NOK_ADDRESS")
	public String getNokAddress() {
		return nokAddress;
	}

	public void setNokAddress(String nokAddress) {
		this.nokAddress = nokAddress;
	}

	@Column(name = "NOK_POSTCODE")
	public String getNokPostcode() {
		return nokPostcode;
	}

	public void setNokPostcode(String nokPostcode) {
		this.nokPostcode = nokPostcode;
	}

	@Column(name = "NOK_COUNTRY")
	public String getNokCountry() {
		return nokCountry;
	}

	public void setNokCountry(String nokCountry) {
		this.nokCountry = nokCountry;
	}

	@Column(name = "NOK_TELEPHONE_NUMBER1")
	public String getNokTelephoneNumber1() {
		return nokTelephoneNumber1;
	}

	public void setNokTelephoneNumber1(String nokTelephoneNumber1) {
		this.nokTelephoneNumber1 = nokTelephoneNumber1;
	}

	@Column(name = "NOK_TELEPHONE_NUMBER2")
	public String getNokTelephoneNumber2() {
		return nokTelephoneNumber2;
	}

	public void setNokTelephoneNumber2(String nokTelephoneNumber2) {
		this.nokTelephoneNumber2 = nokTelephoneNumber2;
	}

	@Column(name = "NOK_RELATIONSHIP")
	public String getNokRelationship() {
		return nokRelationship;
	}

	public void setNokRelationship(String nokRelationship) {
		this.nokRelationship = nokRelationship;
	}

	@Column(name = "ADMITTING_PHYSICIAN")
	public String getAdmittingPhysician() {
		return admittingPhysician;
	}

	public void setAdmittingPhysician(String admittingPhysician) {
		this.admittingPhysician = admittingPhysician;
	}

	@Column(name = "OCCUPATION")
	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	@Column(name = "NATIONALITY")
	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	@Column(name = "DEATH_INDICATOR")
	public Boolean getDeathIndicator() {
		return deathIndicator;
	}

	/**
	 * Passing null clears the indicator, which is distinct from false: a record can then be
	 * neither marked dead nor marked alive.
	 */
	public void setDeathIndicator(Boolean deathIndicator) {
		this.deathIndicator = deathIndicator;
	}

	@Column(name = "COUNTRY")
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
