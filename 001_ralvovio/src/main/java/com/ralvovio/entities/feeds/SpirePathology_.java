/*
 * Static JPA metamodel for SpirePathology. At startup the persistence provider fills each volatile
 * field with a typed handle for the matching property. Criteria queries can then write
 * root.get(SpirePathology_.labOrderNumber) instead of root.get("labOrderNumber") and have the
 * compiler check the property and its Java type. The string constants hold the same property names
 * for APIs that take a string path. Until the persistence unit is initialised the handles are
 * null.
 */
package com.ralvovio.entities.feeds;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(SpirePathology.class)
public abstract class SpirePathology_ {

	/**
	 * Constants name Java properties, not view columns: LAB_ORDER_NUMBER is "labOrderNumber" while
	 * the column is lab_order_number, and LTR_RESULT is "ltrResult" for the Report_txt_clean
	 * column.
	 */
	public static final String LAB_ORDER_NUMBER = "labOrderNumber";
	public static final String SAP_MPI = "sapMpi";
	public static final String HOSPITAL = "hospital";
	public static final String BIOPSY_DATE = "biopsyDate";
	public static final String DATE_RECEIVED = "dateReceived";
	public static final String TEST_SPECIMEN_NAME = "testSpecimenName";
	public static final String GP_CONSULTANT = "gpConsultant";
	public static final String PATIENT_FORENAME = "patientForename";
	public static final String PATIENT_SURNAME = "patientSurname";
	public static final String PATIENT_GENDER = "patientGender";
	public static final String PATIENT_DOB = "patientDOB";
	public static final String PATIENT_POSTCODE = "patientPostcode";
	public static final String PATIENT_ADDRESS = "patientAddress";
	public static final String SOURCE = "source";
	public static final String LAB_NAME = "labName";
	public static final String LAB_TELEPHONE_NUMBER = "labTelephoneNumber";
	public static final String LTR_SET_ID = "ltrSetId";
	public static final String LTR_RESULT_STATUS = "ltrResultStatus";
	public static final String LTR_ID = "ltrId";
	public static final String TEST_SERVICE_ID = "testServiceId";
	public static final String LTR_NAME = "ltrName";
	public static final String LTR_RESULT = "ltrResult";
	public static final String REPORT_CREATED_DATE = "reportCreatedDate";
	public static final String REPORT_EDIT_DATE = "reportEditDate";

	public static volatile EntityType<SpirePathology> class_;

	/**
	 * Each handle's second type argument matches its getter's return type; if a getter changes
	 * type, its line here must change with it so typed expressions stay correct.
	 */
	public static volatile SingularAttribute<SpirePathology, String> labOrderNumber;
	public static volatile SingularAttribute<SpirePathology, String> sapMpi;
	public static volatile SingularAttribute<SpirePathology, String> hospital;
	/**
	 * Date handles are java.util.Date, matching the getters, so comparisons in criteria queries
	 * take Date arguments.
	 */
	public static volatile SingularAttribute<SpirePathology, Date> biopsyDate;
	public static volatile SingularAttribute<SpirePathology, Date> dateReceived;
	public static volatile SingularAttribute<SpirePathology, String> testSpecimenName;
	public static volatile SingularAttribute<SpirePathology, String> gpConsultant;
	public static volatile SingularAttribute<SpirePathology, String> patientForename;
	public static volatile SingularAttribute<SpirePathology, String> patientSurname;
	public static volatile SingularAttribute<SpirePathology, String> patientGender;
	public static volatile SingularAttribute<SpirePathology, Date> patientDOB;
	public static volatile SingularAttribute<SpirePathology, String> patientPostcode;
	public static volatile SingularAttribute<SpirePathology, String> patientAddress;
	public static volatile SingularAttribute<SpirePathology, String> source;
	public static volatile SingularAttribute<SpirePathology, String> labName;
	public static volatile SingularAttribute<SpirePathology, String> labTelephoneNumber;
	/**
	 * ltrSetId is the only Integer handle; the other id-like properties are Strings.
	 */
	public static volatile SingularAttribute<SpirePathology, Integer> ltrSetId;
	public static volatile SingularAttribute<SpirePathology, String> ltrResultStatus;
	public static volatile SingularAttribute<SpirePathology, String> ltrId;
	public static volatile SingularAttribute<SpirePathology, String> testServiceId;
	public static volatile SingularAttribute<SpirePathology, String> ltrName;
	public static volatile SingularAttribute<SpirePathology, String> ltrResult;
	public static volatile SingularAttribute<SpirePathology, Date> reportCreatedDate;
	public static volatile SingularAttribute<SpirePathology, Date> reportEditDate;

}
