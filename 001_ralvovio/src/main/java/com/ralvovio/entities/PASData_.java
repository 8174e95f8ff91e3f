/*
 * Describes the PASData entity to the Jakarta Persistence metamodel, so that criteria queries can
 * name its attributes either by string or by typed reference. Each attribute appears twice: once
 * as a String constant holding its name, and once as a static SingularAttribute field typed by the
 * entity and the Java type of the value. The persistence provider fills the attribute fields when
 * the persistence unit starts. The constants are plain compile-time values and can be used at any
 * time. Callers read these static members, and the class holds no behaviour or instance state.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(PASData.class)
@SuppressWarnings("all")
public abstract class PASData_ {

	/**
	 * These constants serve APIs that take attribute names as text, such as Root.get(String). Each
	 * value must equal the entity's attribute name exactly, including case. A wrong value still
	 * compiles, but Root.get then throws IllegalArgumentException when the query is built, not at
	 * startup.
	 */
	public static final String HOSPITAL_NUMBER = "hospitalNumber";
	public static final String NHS_NUMBER = "nhsNumber";
	public static final String DATE_OF_BIRTH = "dateOfBirth";
	public static final String TITLE = "title";
	public static final String FORENAME = "forename";
	public static final String SURNAME = "surname";
	public static final String HOME_TELEPHONE = "homeTelephone";
	public static final String WORK_TELEPHONE = "workTelephone";
	public static final String PATIENT_MOBILE = "patientMobile";
	public static final String PATIENT_EMAIL_ADDRESS = "patientEmailAddress";
	public static final String ADDRESS1 = "address1";
	public static final String ADDRESS2 = "address2";
	public static final String ADDRESS3 = "address3";
	public static final String ADDRESS4 = "address4";
	public static final String HOME_POSTCODE = "homePostcode";
	public static final String SEX_CODE = "sexCode";
	public static final String ETHNIC_CODE = "ethnicCode";
	public static final String RELIGION = "religion";
	public static final String MARITAL_STATUS = "maritalStatus";
	public static final String GP_GMP_CODE = "gpGmpCode";
	public static final String GP_FORENAME = "gpForename";
	public static final String GP_SURNAME = "gpSurname";
	public static final String GP_TELEPHONE_NUMBER = "gpTelephoneNumber";
	public static final String GP_FAX_NUMBER = "gpFaxNumber";
	public static final String GP_ADDRESS1 = "gpAddress1";
	public static final String GP_ADDRESS2 = "gpAddress2";
	public static final String GP_ADDRESS3 = "gpAddress3";
	public static final String GP_ADDRESS4 = "gpAddress4";
	public static final String GP_POSTCODE = "gpPostcode";
	public static final String CONSULTANT_CODE = "consultantCode";
	public static final String CONSULTANT_SURNAME = "consultantSurname";
	public static final String CONSULTANT_FORENAME = "consultantForename";
	/**
	 * The value is spelled sapInstutionCode because it has to match the PASData attribute
	 * character for character. Changing the spelling here without changing the attribute makes
	 * string-based lookups fail.
	 */
	public static final String SAP_INSTUTION_CODE = "sapInstutionCode";
	public static final String RALVOVIO_CLINIC_GROUP_CODE = "ralvovioClinicGroupCode";
	public static final String LAST_APPOINTMENT_DATE = "lastAppointmentDate";
	public static final String DATE_LAST_EDITED = "dateLastEdited";
	public static final String DATE_OF_BIRTH_STRING = "dateOfBirthString";
	public static final String DATE_OF_DEATH_STRING = "dateOfDeathString";
	public static final String DATE_OF_DEATH = "dateOfDeath";
	public static final String DATE_OF_BIRTH_FROM_YYYYMMDD = "dateOfBirthFromYYYYMMDD";
	public static final String DATE_OF_DEATH_FROM_YYYYMMDD = "dateOfDeathFromYYYYMMDD";
	public static final String GP_PRACTICE_CODE = "gpPracticeCode";
	public static final String GP_PRACTICE_NAME = "gpPracticeName";
	public static final String GP_EMAIL_ADDRESS = "gpEmailAddress";
	public static final String GP_PCT_CODE = "gpPctCode";
	public static final String GP_PCT_NAME = "gpPctName";
	public static final String REGISTERED_SITE = "registeredSite";
	public static final String PCT_CODE = "pctCode";
	public static final String PCT_NAME = "pctName";
	public static final String NOK_SURNAME = "nokSurname";
	public static final String NOK_FORENAMES = "nokForenames";
	public static final String NOK_ADDRESS = "nokAddress";
	public static final String NOK_POSTCODE = "nokPostcode";
	public static final String NOK_COUNTRY = "nokCountry";
	public static final String NOK_TELEPHONE_NUMBER1 = "nokTelephoneNumber1";
	public static final String NOK_TELEPHONE_NUMBER2 = "nokTelephoneNumber2";
	public static final String NOK_RELATIONSHIP = "nokRelationship";
	public static final String ADMITTING_PHYSICIAN = "admittingPhysician";
	public static final String OCCUPATION = "occupation";
	public static final String NATIONALITY = "nationality";
	public static final String DEATH_INDICATOR = "deathIndicator";
	public static final String COUNTRY = "country";

	/**
	 * The EntityType for PASData gives runtime access to every attribute, including any not listed
	 * below. The field is volatile because the provider assigns these statics on its own thread
	 * and query code reads them from others; volatile makes that assignment visible to the other
	 * threads.
	 */
	public static volatile EntityType<PASData> class_;
	/**
	 * The second type parameter sets what Root.get returns. For example,
	 * Root.get(PASData_.hospitalNumber) yields a Path<String>, so comparing it against a Date or
	 * Integer is rejected by the compiler rather than failing in the database.
	 */
	public static volatile SingularAttribute<PASData, String> hospitalNumber;
	public static volatile SingularAttribute<PASData, String> nhsNumber;
	/**
	 * dateOfBirth is a Date, so cb.between, cb.lessThan and cb.greaterThan order it
	 * chronologically. The String attributes dateOfBirthString and dateOfBirthFromYYYYMMDD compare
	 * character by character instead, where "9" sorts after "10". Age or date-range filters
	 * therefore belong on this attribute.
	 */
	public static volatile SingularAttribute<PASData, Date> dateOfBirth;
	public static volatile SingularAttribute<PASData, String> title;
	public static volatile SingularAttribute<PASData, String> forename;
	public static volatile SingularAttribute<PASData, String> surname;
	public static volatile SingularAttribute<PASData, String> homeTelephone;
	public static volatile SingularAttribute<PASData, String> workTelephone;
	public static volatile SingularAttribute<PASData, String> patientMobile;
	public static volatile SingularAttribute<PASData, String> patientEmailAddress;
	public static volatile SingularAttribute<PASData, String> address1;
	public static volatile SingularAttribute<PASData, String> address2;
	public static volatile SingularAttribute<PASData, String> address3;
	public static volatile SingularAttribute<PASData, String> address4;
	public static volatile SingularAttribute<PASData, String> homePostcode;
	public static volatile SingularAttribute<PASData, String> sexCode;
	public static volatile SingularAttribute<PASData, String> ethnicCode;
	public static volatile SingularAttribute<PASData, String> religion;
	public static volatile SingularAttribute<PASData, String> maritalStatus;
	public static volatile SingularAttribute<PASData, String> gpGmpCode;
	public static volatile SingularAttribute<PASData, String> gpForename;
	public static volatile SingularAttribute<PASData, String> gpSurname;
	public static volatile SingularAttribute<PASData, String> gpTelephoneNumber;
	public static volatile SingularAttribute<PASData, String> gpFaxNumber;
	public static volatile SingularAttribute<PASData, String> gpAddress1;
	public static volatile SingularAttribute<PASData, String> gpAddress2;
	public static volatile SingularAttribute<PASData, String> gpAddress3;
	public static volatile SingularAttribute<PASData, String> gpAddress4;
	public static volatile SingularAttribute<PASData, String> gpPostcode;
	public static volatile SingularAttribute<PASData, String> consultantCode;
	public static volatile SingularAttribute<PASData, String> consultantSurname;
	public static volatile SingularAttribute<PASData, String> consultantForename;
	public static volatile SingularAttribute<PASData, String> sapInstutionCode;
	public static volatile SingularAttribute<PASData, String> ralvovioClinicGroupCode;
	/**
	 * Both lastAppointmentDate and dateLastEdited are Date-typed, so they support the same
	 * chronological range predicates and ordering as dateOfBirth.
	 */
	public static volatile SingularAttribute<PASData, Date> lastAppointmentDate;
	public static volatile SingularAttribute<PASData, Date> dateLastEdited;
	public static volatile SingularAttribute<PASData, String> dateOfBirthString;
	public static volatile SingularAttribute<PASData, String> dateOfDeathString;
	/**
	 * dateOfDeath is a Date, while dateOfDeathString and dateOfDeathFromYYYYMMDD are Strings. A
	 * null test or range filter on one of them says nothing about the others.
	 */
	public static volatile SingularAttribute<PASData, Date> dateOfDeath;
	public static volatile SingularAttribute<PASData, String> dateOfBirthFromYYYYMMDD;
	public static volatile SingularAttribute<PASData, String> dateOfDeathFromYYYYMMDD;
	public static volatile SingularAttribute<PASData, String> gpPracticeCode;
	public static volatile SingularAttribute<PASData, String> gpPracticeName;
	public static volatile SingularAttribute<PASData, String> gpEmailAddress;
	public static volatile SingularAttribute<PASData, String> gpPctCode;
	public static volatile SingularAttribute<PASData, String> gpPctName;
	public static volatile SingularAttribute<PASData, String> registeredSite;
	public static volatile SingularAttribute<PASData, String> pctCode;
	public static volatile SingularAttribute<PASData, String> pctName;
	public static volatile SingularAttribute<PASData, String> nokSurname;
	public static volatile SingularAttribute<PASData, String> nokForenames;
	public static volatile SingularAttribute<PASData, String> nokAddress;
	public static volatile SingularAttribute<PASData, String> nokPostcode;
	public static volatile SingularAttribute<PASData, String> nokCountry;
	public static volatile SingularAttribute<PASData, String> nokTelephoneNumber1;
	public static volatile SingularAttribute<PASData, String> nokTelephoneNumber2;
	public static volatile SingularAttribute<PASData, String> nokRelationship;
	public static volatile SingularAttribute<PASData, String> admittingPhysician;
	public static volatile SingularAttribute<PASData, String> occupation;
	public static volatile SingularAttribute<PASData, String> nationality;
	/**
	 * deathIndicator is a Boolean wrapper. cb.isTrue and cb.isFalse both leave out rows where it
	 * is null, so "not dead" queries that should include unknowns need an explicit cb.isNull
	 * alternative.
	 */
	public static volatile SingularAttribute<PASData, Boolean> deathIndicator;
	public static volatile SingularAttribute<PASData, String> country;

}
