/*
 * Static JPA metamodel for Clinic, with typed attributes and same-named string constants for
 * criteria queries. The provider sets the volatile fields when the persistence unit starts.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(Clinic.class)
public 	 abstract class Clinic_ {
	
	/**
	 * The constants hold Java property names, not column names, so CLINIC_CODE is clinicCode even
	 * though the column is clinic_group_code.
	 */
	public static final String ID = "id";
	public static final String SPECIALITY = "speciality";
	public static final String CLINIC_CODE = "clinicCode";
	public static final String CLINIC_DATE = "clinicDate";
	public static final String CONSULTANT_CODE = "consultantCode";
	public static final String CONSULTANT_FORENAME = "consultantForename";
	public static final String CONSULTANT_SURNAME = "consultantSurname";
	public static final String INSTITUTION_CODE = "institutionCode";
	public static final String PATIENTS = "patients";
	
	/**
	 * patients is a ListAttribute rather than a SingularAttribute, so queries reach individual
	 * patients through a join such as root.join(Clinic_.patients) instead of a plain get.
	 */
	public static volatile EntityType<Clinic> class_;
	public static volatile SingularAttribute<Clinic, Integer> id;
	public static volatile SingularAttribute<Clinic, String> speciality;
	public static volatile SingularAttribute<Clinic, String> clinicCode;
	public static volatile SingularAttribute<Clinic, Date> clinicDate;
	public static volatile SingularAttribute<Clinic, String> consultantCode;
	public static volatile SingularAttribute<Clinic, String> consultantForename;
	public static volatile SingularAttribute<Clinic, String> consultantSurname;
	public static volatile SingularAttribute<Clinic, String> institutionCode;
	public static volatile ListAttribute<Clinic, Patient> patients;

}
