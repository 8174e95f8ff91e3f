/*
 * Persistence contract for ReportingExportDetails records, adding lookups of the latest export and
 * the latest completed one.
 */
package com.ralvovio.emdt.reports.dao;

import com.ralvovio.entities.reports.ReportingExportDetails;
import com.ralvovio.util.DataAccessObject;

public interface ReportingExportDetailsDAO extends DataAccessObject<ReportingExportDetails>{

	ReportingExportDetails getLatestReportingExportDetails();
	
	ReportingExportDetails getLastCompletedReportingExportDetails();
}
