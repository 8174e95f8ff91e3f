/*
 * Declares one query returning monthly patient report rows as object arrays.
 */
package com.ralvovio.emdt.reports.dao;

import java.util.List;

public interface ManagementReportsDAO {
	public List<Object[]>getPatientReportByMonth();
}
