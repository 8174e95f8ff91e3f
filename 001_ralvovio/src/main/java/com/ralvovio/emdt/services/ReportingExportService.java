/*
 * Declares the export of reporting data to a separate database configured through Properties. It
 * covers checking that connection settings exist, opening the connection, copying named lists, and
 * choosing which patients changed since a given time.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;

import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The implementation reads all settings from the Properties passed on each call and holds no
 * configuration of its own.
 */
public interface ReportingExportService {

	/**
	 * Return a flag indicating whether we have external database connection
	 * properties.
	 */
	boolean getExportDBConnectionProperties(Properties props);

	/**
	 * Open a connection to the external export database.
	 */
	Connection getExportDBConnection(Properties props);

	/**
	 * Export lists (and actually list items too) to database, 
	 * optionally getting only those lists that have a date_last_modified later than
	 * the one param passed here.
	 */
	void exportList(Date dateLastModified, Properties props);

	/**
	 * Retrieve the set of patients modified since date param passed.
	 */
	List<Patient> getPatientsModifiedAfterLastUpdate(Date date, Map<Integer, List<ConsultationNote>> resultMap);

}
