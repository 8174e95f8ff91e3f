/*
 * Declares the operations on saved PatientSummary reports: listing all or by creator, loading by
 * id, guid or title, saving, deleting a batch, and finding where summaries are referenced.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.reports.PatientSummary;

import java.util.List;
import java.util.Map;

public interface PatientSummaryService {

	List<PatientSummary> getPatientSummaries();

	PatientSummary load(Integer id);

	List<PatientSummary> list(String createdBy);

	PatientSummary findByTitle(String title);

	void saveOrUpdate(PatientSummary patientSummary);

	Integer deletePatientSummary(List<PatientSummary> listPatientSummary);
	
	Map<Integer, List<String>> getPatientSummaryReferences(String[] selectedIds);

	PatientSummary loadByGuid(String patientSummaryGuid);

}
