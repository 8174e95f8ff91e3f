/*
 * Patient demographics as exchanged with Spire over the spireWebService SOAP operations, bound by
 * JAXB as the root element PatientDemographicsDTO. It holds the patient's identity, contact, GP
 * and next-of-kin details as plain strings; dates of birth and death travel as dd/MM/yyyy
 * strings, the address fields as multi-line strings, and deceased as a death indicator such as
 * "Y". copyToPatient writes the details into a Patient and copyFromPatient reads them from one.
 */
package com.ralvovio.webservices.entity;

import com.ralvovio.entities.Patient;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JAXB names the XML element here, so renaming the class leaves the XML unchanged. The element
 * names of the fields come from the public getter and setter pairs below, so renaming an accessor
 * renames its XML element.
 */
@XmlRootElement(name = "PatientDemographicsDTO")
public class PatientDemographicsDTO implements Serializable {

	/**
	 * Changing this value makes instances serialised with the current value unreadable by Java
	 * deserialisation.
	 */
	private static final long serialVersionUID = -2436027715437193018L;

	/**
	 * Format of the dateOfBirth and dateOfDeath strings.
	 */
	public static final String DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * Every field is null until set; a null field is read as "not supplied" by copyToPatient.
	 */
	private String title;
	private String forename;
	private String surname;
	private String hospitalNumber;
	private String nhsNumber;
	/**
	 * Kept as a string, so a malformed date still unmarshals without error and only fails when
	 * copyToPatient parses it.
	 */
	private String dateOfBirth;
	private String dateOfDeath;
	/**
	 * Y (or YES, TRUE, 1) when the patient is deceased; any other value means not deceased.
	 */
	private String deceased;
	private String address;
	private String country;
	private String ethnicGroup;
	private String postCode;
	private String homePhone;
	private String workPhone;
	private String mobilePhone;
	private String emailAddress;
	private String maritalStatus;
	private String religion;
	/**
	 * Read from and written to the patient's sex in both copy methods.
	 */
	private String gender;

	// GP details
	private String gpEmailAddress;
	private String gpFaxNumber;
	private String gpGmpCode;
	private String gpForename;
	private String gpSurname;
	private String gpPostCode;
	/**
	 * Corresponds to the patient's GP surgery address, and gpPhoneNumber below to the GP telephone
	 * number.
	 */
	private String gpPracticeAddress;
	private String gpPhoneNumber;

	// Next of kin details
	private String nokForename;
	private String nokSurname;
	private String nokAddress;
	private String nokCountry;
	private String nokPostCode;
	private String nokTelephoneNumber1;
	private String nokTelephoneNumber2;
	/**
	 * Corresponds to the patient's nokRelationship in both directions, while nokForename
	 * corresponds to the plural nokForenames.
	 */
	private String nokRelationshipToPatient;

	/**
	 * Fills this object from the patient, overwriting every field. Dates are written as dd/MM/yyyy
	 * strings, and deceased is "Y" for a deceased patient and null otherwise.
	 * 
	 * @param patient the patient to read from
	 */
	public void copyFromPatient(Patient patient) {
		// A new formatter on each call, because SimpleDateFormat keeps mutable state and is not
		// meant to be shared between threads handling concurrent requests.
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		title = patient.getTitle();
		forename = patient.getForename();
		surname = patient.getSurname();
		hospitalNumber = patient.getHospitalNumber();
		nhsNumber = patient.getNhsNumber();
		// A missing date stays null instead of reaching format. A date of 5 March 1970 becomes
		// "05/03/1970", formatted in the JVM's default time zone.
		dateOfBirth = patient.getDateOfBirth() == null ? null : sdf.format(patient.getDateOfBirth());
		dateOfDeath = patient.getDateOfDeath() == null ? null : sdf.format(patient.getDateOfDeath());
		// Boolean.TRUE.equals also covers a null indicator, so both false and null export as null
		// rather than "N". Since copyToPatient skips nulls, copying a living patient back leaves
		// the target's indicator unchanged.
		deceased = Boolean.TRUE.equals(patient.getDeathIndicator()) ? "Y" : null;
		address = patient.getAddress();
		country = patient.getCountry();
		// The patient's ethnicity travels under the name ethnicGroup.
		ethnicGroup = patient.getEthnicity();
		postCode = patient.getPostcode();
		homePhone = patient.getHomePhoneNumber();
		workPhone = patient.getWorkPhoneNumber();
		mobilePhone = patient.getMobilePhoneNumber();
		emailAddress = patient.getEmailAddress();
		maritalStatus = patient.getMaritalStatus();
		religion = patient.getReligion();
		gender = patient.getSex();

		gpEmailAddress = patient.getGpEmailAddress();
		gpFaxNumber = patient.getGpFaxNumber();
		gpGmpCode = patient.getGpGmpCode();
		gpForename = patient.getGpForename();
		gpSurname = patient.getGpSurname();
		gpPostCode = patient.getGpPostcode();
		// GP fields keep the DTO's own names, such as gpPostCode for the patient's gpPostcode and
		// gpPracticeAddress for its surgery address.
		gpPracticeAddress = patient.getGpSurgeryAddress();
		gpPhoneNumber = patient.getGpTelephoneNumber();

		// The patient stores forenames in the plural, and the DTO carries them in the single
		// nokForename field.
		nokForename = patient.getNokForenames();
		nokSurname = patient.getNokSurname();
		nokAddress = patient.getNokAddress();
		nokCountry = patient.getNokCountry();
		nokPostCode = patient.getNokPostcode();
		nokTelephoneNumber1 = patient.getNokTelephoneNumber1();
		nokTelephoneNumber2 = patient.getNokTelephoneNumber2();
		nokRelationshipToPatient = patient.getNokRelationship();
	}

	/**
	 * Writes the supplied details into the patient. Only fields that are not null are written, so
	 * an update that leaves a detail out keeps the patient's current value, while an empty string
	 * clears it.
	 * 
	 * @param patient the patient to write to
	 * @throws IllegalArgumentException when a date is not in dd/MM/yyyy form
	 */
	public void copyToPatient(Patient patient) {
		// Fields are written in this order, one by one. If a date on the lines below fails to
		// parse, the fields above it have already been written into the patient when the exception
		// is thrown.
		if (title != null) patient.setTitle(title);
		if (forename != null) patient.setForename(forename);
		if (surname != null) patient.setSurname(surname);
		if (hospitalNumber != null) patient.setHospitalNumber(hospitalNumber);
		if (nhsNumber != null) patient.setNhsNumber(nhsNumber);
		// "" or "   " clears the date through parseDate, while "31/02/2000" throws
		// IllegalArgumentException because parsing is strict.
		if (dateOfBirth != null) patient.setDateOfBirth(parseDate(dateOfBirth, "date of birth"));
		if (dateOfDeath != null) patient.setDateOfDeath(parseDate(dateOfDeath, "date of death"));
		// Any non-null value sets the indicator: "yes" or " Y " gives true, while "N" or "" gives
		// false.
		if (deceased != null) patient.setDeathIndicator(isDeceasedValue(deceased));
		if (address != null) patient.setAddress(address);
		if (country != null) patient.setCountry(country);
		if (ethnicGroup != null) patient.setEthnicity(ethnicGroup);
		if (postCode != null) patient.setPostcode(postCode);
		if (homePhone != null) patient.setHomePhoneNumber(homePhone);
		if (workPhone != null) patient.setWorkPhoneNumber(workPhone);
		if (mobilePhone != null) patient.setMobilePhoneNumber(mobilePhone);
		if (emailAddress != null) patient.setEmailAddress(emailAddress);
		if (maritalStatus != null) patient.setMaritalStatus(maritalStatus);
		if (religion != null) patient.setReligion(religion);
		// The gender string is stored as the patient's sex unchanged, with no check against a code
		// list.
		if (gender != null) patient.setSex(gender);

		// GP details follow the same rule: null leaves the patient's value, and an empty string
		// overwrites it.
		if (gpEmailAddress != null) patient.setGpEmailAddress(gpEmailAddress);
		if (gpFaxNumber != null) patient.setGpFaxNumber(gpFaxNumber);
		if (gpGmpCode != null) patient.setGpGmpCode(gpGmpCode);
		if (gpForename != null) patient.setGpForename(gpForename);
		if (gpSurname != null) patient.setGpSurname(gpSurname);
		if (gpPostCode != null) patient.setGpPostcode(gpPostCode);
		if (gpPracticeAddress != null) patient.setGpSurgeryAddress(gpPracticeAddress);
		if (gpPhoneNumber != null) patient.setGpTelephoneNumber(gpPhoneNumber);

		// Next-of-kin details likewise write only non-null values.
		if (nokForename != null) patient.setNokForenames(nokForename);
		if (nokSurname != null) patient.setNokSurname(nokSurname);
		if (nokAddress != null) patient.setNokAddress(nokAddress);
		if (nokCountry != null) patient.setNokCountry(nokCountry);
		if (nokPostCode != null) patient.setNokPostcode(nokPostCode);
		if (nokTelephoneNumber1 != null) patient.setNokTelephoneNumber1(nokTelephoneNumber1);
		if (nokTelephoneNumber2 != null) patient.setNokTelephoneNumber2(nokTelephoneNumber2);
		if (nokRelationshipToPatient != null) patient.setNokRelationship(nokRelationshipToPatient);
	}

	/**
	 * An empty or blank date string clears the date.
	 */
	private static Date parseDate(String value, String what) {
		// The trim makes whitespace-only input count as empty, so "  " clears the date instead of
		// failing to parse.
		if (value.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// Strict parsing rejects impossible dates such as "32/01/2000", which lenient parsing
		// would roll over to 01/02/2000.
		sdf.setLenient(false);
		try {
			// The trimmed value is parsed, so " 05/03/1970 " is accepted as 5 March 1970 in the
			// default time zone.
			return sdf.parse(value.trim());
		} catch (ParseException e) {
			// The message names the field and the raw value, for example "Invalid date of birth
			// '31/02/2000', expected dd/MM/yyyy". The ParseException is kept as the cause.
			throw new IllegalArgumentException("Invalid " + what + " '" + value + "', expected " + DATE_FORMAT, e);
		}
	}

	/**
	 * Called only with a non-null value, because copyToPatient checks for null first.
	 */
	private static boolean isDeceasedValue(String value) {
		String v = value.trim();
		// Y, YES and TRUE match in any letter case and "1" must match exactly, so "true" and " y "
		// give true while "2" or "N" give false.
		return "Y".equalsIgnoreCase(v) || "YES".equalsIgnoreCase(v) || "TRUE".equalsIgnoreCase(v) || "1".equals(v);
	}

	/**
	 * The accessors store and return values as given, with no trimming, parsing or validation.
	 * Conversion to and from the patient's types happens only in the two copy methods.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getForename() {
		return forename;
	}
	public void setForename(String forename) {
		this.forename = forename;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getHospitalNumber() {
		return hospitalNumber;
	}
	public void setHospitalNumber(String hospitalNumber) {
		this.hospitalNumber = hospitalNumber;
	}
	public String getNhsNumber() {
		return nhsNumber;
	}
	public void setNhsNumber(String nhsNumber) {
		this.nhsNumber = nhsNumber;
	}
	/**
	 * Returns the string as supplied or as formatted by copyFromPatient. Its format is checked
	 * only when copyToPatient parses it.
	 */
	public String getDateOfBirth() {
		return dateOfBirth;
	}
	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	public String getDateOfDeath() {
		return dateOfDeath;
	}
	public void setDateOfDeath(String dateOfDeath) {
		this.dateOfDeath = dateOfDeath;
	}
	/**
	 * Returns the raw value, such as "yes" or "1", not normalised to "Y". Only copyFromPatient
	 * produces "Y".
	 */
	public String getDeceased() {
		return deceased;
	}
	public void setDeceased(String deceased) {
		this.deceased = deceased;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getEthnicGroup() {
		return ethnicGroup;
	}
	public void setEthnicGroup(String ethnicGroup) {
		this.ethnicGroup = ethnicGroup;
	}
	public String getPostCode() {
		return postCode;
	}
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}
	public String getHomePhone() {
		return homePhone;
	}
	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}
	public String getWorkPhone() {
		return workPhone;
	}
	public void setWorkPhone(String workPhone) {
		this.workPhone = workPhone;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getEmailAddress() {
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	public String getMaritalStatus() {
		return maritalStatus;
	}
	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}
	public String getReligion() {
		return religion;
	}
	public void setReligion(String religion) {
		this.religion = religion;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getGpEmailAddress() {
		return gpEmailAddress;
	}
	public void setGpEmailAddress(String gpEmailAddress) {
		this.gpEmailAddress = gpEmailAddress;
	}
	public String getGpFaxNumber() {
		return gpFaxNumber;
	}
	public void setGpFaxNumber(String gpFaxNumber) {
		this.gpFaxNumber = gpFaxNumber;
	}
	public String getGpGmpCode() {
		return gpGmpCode;
	}
	public void setGpGmpCode(String gpGmpCode) {
		this.gpGmpCode = gpGmpCode;
	}
	public String getGpForename() {
		return gpForename;
	}
	public void setGpForename(String gpForename) {
		this.gpForename = gpForename;
	}
	public String getGpSurname() {
		return gpSurname;
	}
	public void setGpSurname(String gpSurname) {
		this.gpSurname = gpSurname;
	}
	/**
	 * The XML name is gpPostCode, while the patient's property is spelled gpPostcode.
	 */
	public String getGpPostCode() {
		return gpPostCode;
	}
	public void setGpPostCode(String gpPostCode) {
		this.gpPostCode = gpPostCode;
	}
	public String getGpPracticeAddress() {
		return gpPracticeAddress;
	}
	public void setGpPracticeAddress(String gpPracticeAddress) {
		this.gpPracticeAddress = gpPracticeAddress;
	}
	public String getGpPhoneNumber() {
		return gpPhoneNumber;
	}
	public void setGpPhoneNumber(String gpPhoneNumber) {
		this.gpPhoneNumber = gpPhoneNumber;
	}
	public String getNokForename() {
		return nokForename;
	}
	public void setNokForename(String nokForename) {
		this.nokForename = nokForename;
	}
	public String getNokSurname() {
		return nokSurname;
	}
	public void setNokSurname(String nokSurname) {
		this.nokSurname = nokSurname;
	}
	public String getNokAddress() {
		return nokAddress;
	}
	public void setNokAddress(String nokAddress) {
		this.nokAddress = nokAddress;
	}
	public String getNokCountry() {
		return nokCountry;
	}
	public void setNokCountry(String nokCountry) {
		this.nokCountry = nokCountry;
	}
	public String getNokPostCode() {
		return nokPostCode;
	}
	public void setNokPostCode(String nokPostCode) {
		this.nokPostCode = nokPostCode;
	}
	public String getNokTelephoneNumber1() {
		return nokTelephoneNumber1;
	}
	public void setNokTelephoneNumber1(String nokTelephoneNumber1) {
		this.nokTelephoneNumber1 = nokTelephoneNumber1;
	}
	public String getNokTelephoneNumber2() {
		return nokTelephoneNumber2;
	}
	public void setNokTelephoneNumber2(String nokTelephoneNumber2) {
		this.nokTelephoneNumber2 = nokTelephoneNumber2;
	}
	/**
	 * The XML property is nokRelationshipToPatient, while the patient field it pairs with is
	 * nokRelationship.
	 */
	public String getNokRelationshipToPatient() {
		return nokRelationshipToPatient;
	}
	public void setNokRelationshipToPatient(String nokRelationshipToPatient) {
		this.nokRelationshipToPatient = nokRelationshipToPatient;
	}

}
