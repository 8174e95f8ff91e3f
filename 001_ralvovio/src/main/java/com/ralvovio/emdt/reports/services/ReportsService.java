/*
 * Declares the management report queries, optionally filtered by event type, speciality,
 * clinician, added date, patient or form; each returns its table as an Object[] whose first
 * element is the header row and whose later elements are data rows.
 */
package com.ralvovio.emdt.reports.services;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDefinition;

import java.util.Date;

public interface ReportsService {
	public Object[] getUsersLoginReport(String eventType);

	public Object[] getPatientReportByMonth();
	
	public Object[] getPatientInMeetingReportByMonth();

	public Object[] getReferralPathwaysAddedToSystemReport();

	public Object[] getHospitalCreatedReport();
	
	public Object[] getUsersAddedToSystemReport();
	
	public Object[] getPatientMeetingTrackingReport(String selectedSpeciality, String selectedClinician, Date addedDate);
	
	public Object[] getPatientObservationReport(Patient patient, FormDefinition observationFormDefinition);
}
