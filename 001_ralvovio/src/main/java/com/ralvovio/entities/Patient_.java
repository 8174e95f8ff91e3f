/*
 * Exposes the Patient entity to criteria queries, pairing each attribute name as a String constant
 * with a typed static attribute field that the provider fills at bootstrap. Most attributes are
 * Strings, but identifiers, priority and the admitting physician are Integers, four attributes are
 * Dates, deathIndicator is a Boolean, and careSpells is a List of CareSpell. Several attributes
 * share names with PASData_ but differ in name or type, so copying values between the two cannot
 * rely on matching names.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(Patient.class)
@SuppressWarnings("all")
public abstract class Patient_ {

	/**
	 * As in the other metamodel classes, each constant's value must equal the Patient attribute
	 * name exactly. Root.get(String) with an unknown name throws IllegalArgumentException when the
	 * query is built.
	 */
	public static final String ID = "id";
	public static final String REFERRER_NAME = "referrerName";
	public static final String DATE_OF_DEATH = "dateOfDeath";
	public static final String DATE_OF_BIRTH = "dateOfBirth";
	public static final String FORENAME = "forename";
	public static final String MIDDLE_NAMES = "middleNames";
	public static final String NHS_NUMBER = "nhsNumber";
	public static final String SURNAME = "surname";
	public static final String TITLE = "title";
	public static final String FULL_NAME = "fullName";
	public static final String ADDRESS = "address";
	public static final String COUNTRY = "country";
	public static final String GP_FAX_NUMBER = "gpFaxNumber";
	public static final String GP_FORENAME = "gpForename";
	public static final String GP_POSTCODE = "gpPostcode";
	public static final String GP_SURGERY_ADDRESS = "gpSurgeryAddress";
	public static final String GP_SURNAME = "gpSurname";
	public static final String GP_TELEPHONE_NUMBER = "gpTelephoneNumber";
	public static final String GP_EMAIL_ADDRESS = "gpEmailAddress";
	public static final String GP_GMP_CODE = "gpGmpCode";
	public static final String GP_PRACTICE_CODE = "gpPracticeCode";
	public static final String GP_PRACTICE_NAME = "gpPracticeName";
	public static final String GP_PCT_CODE = "gpPctCode";
	public static final String GP_PCT_NAME = "gpPctName";
	public static final String HOME_PHONE_NUMBER = "homePhoneNumber";
	public static final String POSTCODE = "postcode";
	public static final String SEX = "sex";
	public static final String HOSPITAL_NUMBER = "hospitalNumber";
	public static final String EMAIL_ADDRESS = "emailAddress";
	public static final String IMAGE_URL = "imageUrl";
	public static final String ASSESSMENT_PLAN = "assessmentPlan";
	public static final String MOBILE_PHONE_NUMBER = "mobilePhoneNumber";
	public static final String ETHNICITY = "ethnicity";
	public static final String LANGUAGE = "language";
	public static final String MARITAL_STATUS = "maritalStatus";
	public static final String NATIONALITY = "nationality";
	public static final String NOK_ADDRESS = "nokAddress";
	public static final String NOK_COUNTRY = "nokCountry";
	public static final String NOK_FORENAMES = "nokForenames";
	public static final String NOK_POSTCODE = "nokPostcode";
	public static final String NOK_SURNAME = "nokSurname";
	public static final String NOK_TELEPHONE_NUMBER1 = "nokTelephoneNumber1";
	public static final String NOK_TELEPHONE_NUMBER2 = "nokTelephoneNumber2";
	public static final String NOK_RELATIONSHIP = "nokRelationship";
	public static final String OCCUPATION = "occupation";
	public static final String OVERSEAS_VISITOR = "overseasVisitor";
	public static final String REGISTERED_DISABLED = "registeredDisabled";
	public static final String RELIGION = "religion";
	public static final String CARE_SPELLS = "careSpells";
	public static final String ADMITTING_PHYSICIAN = "admittingPhysician";
	public static final String WORK_PHONE_NUMBER = "workPhoneNumber";
	public static final String GUID = "guid";
	public static final String CREATION_DATE = "creationDate";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String PRIORITY = "priority";
	public static final String DEATH_INDICATOR = "deathIndicator";
	public static final String ALLERGIES = "allergies";

	public static volatile EntityType<Patient> class_;
	public static volatile SingularAttribute<Patient, Integer> id;
	public static volatile SingularAttribute<Patient, String> referrerName;
	/**
	 * dateOfDeath and deathIndicator are separate attributes. A filter on one does not test the
	 * other, and a patient can have a value in either without the other.
	 */
	public static volatile SingularAttribute<Patient, Date> dateOfDeath;
	public static volatile SingularAttribute<Patient, Date> dateOfBirth;
	public static volatile SingularAttribute<Patient, String> forename;
	public static volatile SingularAttribute<Patient, String> middleNames;
	public static volatile SingularAttribute<Patient, String> nhsNumber;
	public static volatile SingularAttribute<Patient, String> surname;
	public static volatile SingularAttribute<Patient, String> title;
	public static volatile SingularAttribute<Patient, String> fullName;
	public static volatile SingularAttribute<Patient, String> address;
	public static volatile SingularAttribute<Patient, String> country;
	public static volatile SingularAttribute<Patient, String> gpFaxNumber;
	public static volatile SingularAttribute<Patient, String> gpForename;
	public static volatile SingularAttribute<Patient, String> gpPostcode;
	public static volatile SingularAttribute<Patient, String> gpSurgeryAddress;
	public static volatile SingularAttribute<Patient, String> gpSurname;
	public static volatile SingularAttribute<Patient, String> gpTelephoneNumber;
	public static volatile SingularAttribute<Patient, String> gpEmailAddress;
	public static volatile SingularAttribute<Patient, String> gpGmpCode;
	public static volatile SingularAttribute<Patient, String> gpPracticeCode;
	public static volatile SingularAttribute<Patient, String> gpPracticeName;
	public static volatile SingularAttribute<Patient, String> gpPctCode;
	public static volatile SingularAttribute<Patient, String> gpPctName;
	public static volatile SingularAttribute<Patient, String> homePhoneNumber;
	public static volatile SingularAttribute<Patient, String> postcode;
	/**
	 * sex and homePhoneNumber here correspond by position to sexCode and homeTelephone in
	 * PASData_. Code that maps between the two entities has to pair these names explicitly.
	 */
	public static volatile SingularAttribute<Patient, String> sex;
	public static volatile SingularAttribute<Patient, String> hospitalNumber;
	public static volatile SingularAttribute<Patient, String> emailAddress;
	public static volatile SingularAttribute<Patient, String> imageUrl;
	public static volatile SingularAttribute<Patient, String> assessmentPlan;
	public static volatile SingularAttribute<Patient, String> mobilePhoneNumber;
	public static volatile SingularAttribute<Patient, String> ethnicity;
	public static volatile SingularAttribute<Patient, String> language;
	public static volatile SingularAttribute<Patient, String> maritalStatus;
	public static volatile SingularAttribute<Patient, String> nationality;
	public static volatile SingularAttribute<Patient, String> nokAddress;
	public static volatile SingularAttribute<Patient, String> nokCountry;
	public static volatile SingularAttribute<Patient, String> nokForenames;
	public static volatile SingularAttribute<Patient, String> nokPostcode;
	public static volatile SingularAttribute<Patient, String> nokSurname;
	public static volatile SingularAttribute<Patient, String> nokTelephoneNumber1;
	public static volatile SingularAttribute<Patient, String> nokTelephoneNumber2;
	public static volatile SingularAttribute<Patient, String> nokRelationship;
	public static volatile SingularAttribute<Patient, String> occupation;
	/**
	 * overseasVisitor and registeredDisabled are Strings, not Booleans. cb.isTrue cannot be
	 * applied to them, and filters have to compare against a specific String value.
	 */
	public static volatile SingularAttribute<Patient, String> overseasVisitor;
	public static volatile SingularAttribute<Patient, String> registeredDisabled;
	public static volatile SingularAttribute<Patient, String> religion;
	/**
	 * careSpells is a ListAttribute, so it is reached with Root.join or Root.fetch, not Root.get.
	 * Joining it returns one row per care spell, so a patient with three spells appears three
	 * times unless the query is distinct.
	 */
	public static volatile ListAttribute<Patient, CareSpell> careSpells;
	/**
	 * admittingPhysician is an Integer here but a String in PASData_. Copying or comparing the
	 * value between the two entities needs a conversion, and non-numeric text cannot be carried
	 * over.
	 */
	public static volatile SingularAttribute<Patient, Integer> admittingPhysician;
	public static volatile SingularAttribute<Patient, String> workPhoneNumber;
	/**
	 * guid is a String, distinct from the Integer id, so lookups by guid compare text values.
	 */
	public static volatile SingularAttribute<Patient, String> guid;
	/**
	 * creationDate and modifiedDate are Dates, so range filters on them order chronologically, for
	 * example cb.greaterThan(root.get(Patient_.modifiedDate), since).
	 */
	public static volatile SingularAttribute<Patient, Date> creationDate;
	public static volatile SingularAttribute<Patient, Date> modifiedDate;
	/**
	 * priority is an Integer wrapper. Ordering by it places nulls wherever the database puts them,
	 * and cb.lessThan leaves out rows with no priority.
	 */
	public static volatile SingularAttribute<Patient, Integer> priority;
	public static volatile SingularAttribute<Patient, Boolean> deathIndicator;
	public static volatile SingularAttribute<Patient, String> allergies;

}
