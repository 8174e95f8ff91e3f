/*
 * Persistence contract for PatientSummary entities: listing by creator, lookup by title or guid,
 * and bulk deletion returning an Integer.
 */
package com.ralvovio.emdt.reports.dao;

import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface PatientSummaryDAO extends DataAccessObject<PatientSummary> {

    List<PatientSummary> list(String userName);
    
    PatientSummary findByTitle(String title);

	Integer deletePatientSummary(List<PatientSummary> list);
	
	PatientSummary loadByGuid(String guid);
}
