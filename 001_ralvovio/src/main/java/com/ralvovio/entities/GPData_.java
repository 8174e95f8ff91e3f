/*
 * Static JPA metamodel for GPData, exposing its persistent properties to Criteria queries both as
 * name constants and as typed attribute fields. The provider fills the volatile fields when the
 * persistence unit starts. All fifteen GPData properties are strings, so every attribute is typed
 * String.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * @function This is static meta model class used for provide an access to Entity
 * 			 class for on Join Query
 * 
 */

@StaticMetamodel(com.ralvovio.entities.GPData.class)
public abstract class GPData_ {

	/**
	 * This names the identifier property, so a lookup by it selects on the GPNo column.
	 */
	public static final String GP_GMP_CODE				= "gpGmpCode";
	public static final String GP_ADDRESS1 				= "gpAddress1";
	public static final String GP_ADDRESS2 				= "gpAddress2";
	public static final String GP_ADDRESS3 				= "gpAddress3";
	public static final String GP_SURNAME 				= "gpSurname";
	public static final String GP_FORENAME 				= "gpForename";
	public static final String GP_TELEPHONE_NUMBER		= "gpTelephoneNumber";
	public static final String GP_ADDRESS4				= "gpAddress4";
	public static final String GP_POSTCODE 				= "gpPostcode";
	public static final String GP_PRACTICE_CODE 		= "gpPracticeCode";
	public static final String GP_PRACTICE_NAME 		= "gpPracticeName";
	public static final String GP_EMAIL_ADDRESS 		= "gpEmailAddress";
	/**
	 * These follow the getter-derived property names gpPctCode and gpPctName, not the backing
	 * fields pctCode and pctName, because GPData uses property access.
	 */
	public static final String GP_PCT_CODE 				= "gpPctCode";
	public static final String GP_PCT_NAME 				= "gpPctName";
	public static final String GP_FAX_NUMBER			= "gpFaxNumber";
	
	public static volatile EntityType<GPData> class_;
	
	/**
	 * These are the typed counterparts of the constants: paths built from these fields are checked
	 * at compile time, while the string names are only checked when the query is built.
	 */
	public static volatile SingularAttribute<GPData, String> gpGmpCode;
	public static volatile SingularAttribute<GPData, String> gpAddress1;
	public static volatile SingularAttribute<GPData, String> gpAddress2;
	public static volatile SingularAttribute<GPData, String> gpAddress3;
	public static volatile SingularAttribute<GPData, String> gpSurname;
	public static volatile SingularAttribute<GPData, String> gpForename;
	public static volatile SingularAttribute<GPData, String> gpTelephoneNumber;
	public static volatile SingularAttribute<GPData, String> gpAddress4;
	public static volatile SingularAttribute<GPData, String> gpPostcode;
	public static volatile SingularAttribute<GPData, String> gpPracticeCode;
	public static volatile SingularAttribute<GPData, String> gpPracticeName;
	public static volatile SingularAttribute<GPData, String> gpEmailAddress;
	public static volatile SingularAttribute<GPData, String> gpPctCode;
	public static volatile SingularAttribute<GPData, String> gpPctName;
	public static volatile SingularAttribute<GPData, String> gpFaxNumber;
	
	

}
