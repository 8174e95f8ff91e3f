/*
 * Clinic data access contract: clinics for a patient or a user, a total count, and a filtered
 * search over a DateRange and six text criteria.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Clinic;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface ClinicDAO extends DataAccessObject<Clinic>  {

	List<Clinic> listClinicsForPatient(Patient patient);
	/**
	 * Every filter after the range is a String passed by position, so the argument order must
	 * match exactly.
	 */
	List<Clinic> findClinics(DateRange dateRange,String speciality, String institutionCode, String consultantCode, String clinicCode, String consultantForename, String consultantSurname);
	int getClinicsCount();
	List<Clinic> list(User user);
}
