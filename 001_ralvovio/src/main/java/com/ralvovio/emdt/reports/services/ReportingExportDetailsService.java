/*
 * Declares persistence and lookup operations for ReportingExportDetails records: saving, updating,
 * merging, and fetching either the latest record or the last completed one.
 */
package com.ralvovio.emdt.reports.services;

import com.ralvovio.entities.reports.ReportingExportDetails;

public interface ReportingExportDetailsService {

	public void save(ReportingExportDetails reportingExportDetails);
	
	public void update(ReportingExportDetails reportingExportDetails);
	
	public void merge(ReportingExportDetails reportingExportDetails);
	
	public ReportingExportDetails getLatestReportingExportDetails();
	
	public ReportingExportDetails getLastCompletedReportingExportDetails();
}
