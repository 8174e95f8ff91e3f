/*
 * Holds three shared lookup tables that pair entity property names with human-readable labels: one
 * for patients, one for care spells and one for meetings. The static initializer fills all three
 * once, when the class loads. The instance getters and setters then read and replace those same
 * static maps. Because they are static, every instance and every caller sees the same tables.
 * Replacing or changing a map through one bean changes it for all of them.
 */
package com.ralvovio.util;

import java.util.Map;
import java.util.TreeMap;

public class QBFormFieldsMappingBean {

	/**
	 * Keys are TreeMap-sorted in natural String order, so iterating yields labels in alphabetical
	 * key order, for example "address" before "admittingPhysician".
	 */
	public static Map<String,String> patientsMap = new TreeMap<String,String>();
	/**
	 * Sorting is case-sensitive: "PrimarySite" starts with an uppercase letter, so it comes before
	 * "keyWorker", "primaryClinician" and "status" when iterated.
	 */
	public static Map<String,String> careSpellsMap=new  TreeMap<String,String>();
	/**
	 * Shares the key "title" with patientsMap but gives it a different label, so callers must
	 * choose the map that matches the entity being shown.
	 */
	public static Map<String,String> meetingsMap=new TreeMap<String,String>();

	/**
	 * Returns the live shared map rather than a copy, so any put or remove by a caller changes the
	 * labels every other caller sees.
	 */
	public Map<String, String> getCareSpellsMap() {
		return careSpellsMap;
	}

	/**
	 * Assigns the static field through an instance, so the new map replaces the table for all
	 * instances, not just this bean.
	 */
	public void setCareSpellsMap(Map<String, String> careSpellsMap) {
		this.careSpellsMap = careSpellsMap;
	}



	public Map<String, String> getPatientsMap() {
		return patientsMap;
	}

	public void setPatientsMap(Map<String, String> patientsMap) {
		this.patientsMap = patientsMap;
	}

	public Map<String, String> getMeetingsMap() {
		return meetingsMap;
	}

	public void setMeetingsMap(Map<String, String> meetingsMap) {
		this.meetingsMap = meetingsMap;
	}

	static {

		// Runs once at class load, before any getter can be called, so the maps are never observed
		// empty unless a setter swaps them out.
		patientsMap.put("admittingPhysician","Admitting Physician");
		patientsMap.put("address","Address");
		patientsMap.put("assessmentPlan","Assessment Plan");
		patientsMap.put("country","Country");
		patientsMap.put("dateOfBirth","Date Of Birth");
		patientsMap.put("dateOfDeath","Date Of Death");
		patientsMap.put("emailAddress","Email Address");
		patientsMap.put("ethnicity","Ethnicity");
		patientsMap.put("forename","Forename");
		patientsMap.put("gpFaxNumber","GP Fax Number");
		patientsMap.put("gpForename","GP Forename");
		patientsMap.put("gpPostcode","GP Postcode");
		patientsMap.put("gpSurgeryAddress","GP Surgery Address");
		patientsMap.put("gpSurname","GP Surname");
		patientsMap.put("gpTelephoneNumber","GP Telephone Number");
		patientsMap.put("gpEmailAddress","GP Email Address");
		patientsMap.put("gpGmpCode","GP GMP Code");
		patientsMap.put("gpPracticeCode","GP Practice Code");
		patientsMap.put("homePhoneNumber","Home Phone Number");
		patientsMap.put("hospitalNumber","Hospital Number");
		patientsMap.put("id","Id");
		patientsMap.put("imageUrl","Image URL");
		patientsMap.put("language","Language");
		patientsMap.put("maritalStatus","Marital Status");
		patientsMap.put("middleNames","Middle Names");
		patientsMap.put("mobilePhoneNumber","Mobile Phone Number");
		patientsMap.put("nationality","Nationality");
		patientsMap.put("nhsNumber","NHS Number");
		patientsMap.put("nokAddress","Next of Kin Address");
		patientsMap.put("nokCountry","Next of Kin Country");
		patientsMap.put("nokForenames","Next of Kin Forenames");
		patientsMap.put("nokPostcode","Next of Kin Postcode");
		patientsMap.put("nokSurname","Next of Kin Surname");
		patientsMap.put("nokTelephoneNumber1","Next of Kin Telephone Number 1");
		patientsMap.put("nokTelephoneNumber2","Next of Kin Telephone Number 2");
		patientsMap.put("nokRelationship","Next of Kin Relationship");
		patientsMap.put("occupation","Occupation");
		patientsMap.put("overseasVisitor","Overseas Visitor");
		patientsMap.put("postcode","Postcode");
		patientsMap.put("registeredDisabled","Registered Disabled");
		patientsMap.put("religion","Religion");
		patientsMap.put("sex","Sex");
		patientsMap.put("surname","Surname");
		patientsMap.put("title","Title");
		patientsMap.put("allergies","Allergies");


		// Only these four care-spell fields get labels; a lookup for any other key returns null.
		careSpellsMap.put("keyWorker","Key Worker");
		careSpellsMap.put("PrimarySite","Primary Site");
		careSpellsMap.put("primaryClinician","Primary Clinician");
		careSpellsMap.put("status","Status");

		// Meeting labels differ from the keys in places, for example "tumourGroup" is shown as
		// "Speciality".
		meetingsMap.put("title","Meeting Title");
		meetingsMap.put("date","Date of MDT");
		meetingsMap.put("startTime","Start Time of MDT");
		meetingsMap.put("tumourGroup","Speciality");
		meetingsMap.put("location","Location");
		meetingsMap.put("hospital","Hospital");
		meetingsMap.put("discussed","Dicussed");

	}

}
