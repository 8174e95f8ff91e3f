/*
 * Implements the reporting export against an external database whose driver class, URL and
 * credentials come from emdt.export properties. getExportDBConnectionProperties can be used as a
 * check before getExportDBConnection, which returns null instead of throwing on failure.
 * exportList fetches named lists, either all of them or those changed after a date, and hands them
 * to a ListExportService built from the same properties. getPatientsModifiedAfterLastUpdate merges
 * patients changed directly with patients whose consultation notes changed; the caller supplies
 * the latter as the keys of a map.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.ListExportService;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.services.NamedListService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("reportingExportService")
public class ReportingExportServiceImpl implements ReportingExportService {

	private static final Logger log = LoggerFactory.getLogger(ReportingExportServiceImpl.class);

	@Autowired
	private NamedListService namedListService;

	@Autowired
	private PatientService patientService;

	@Override
	public boolean getExportDBConnectionProperties(Properties props) {
		// Only the URL and driver class are required; the user id and password may be absent and
		// are passed to DriverManager as they are.
		String dbUrl = props.getProperty("emdt.export.dbUrl");
		String driverClass = props.getProperty("emdt.export.dbClass");
		if (StringUtils.isEmpty(dbUrl) || StringUtils.isEmpty(driverClass)) {
			log.error("Missing props emdt.export.dbUrl or emdt.export.dbClass.");
			return false;
		}
		return true;
	}

	@Override
	public Connection getExportDBConnection(Properties props) {
		Connection con = null;
		String dbUrl = props.getProperty("emdt.export.dbUrl");
		String driverClass = props.getProperty("emdt.export.dbClass");
		String dbUserID = props.getProperty("emdt.export.dbUserID");
		String dbPassword = props.getProperty("emdt.export.dbPassword");

		try {
			// Loading the driver class by name lets older JDBC drivers register with
			// DriverManager. A missing class or a null name ends in the generic catch and a null
			// result.
			Class.forName(driverClass);
			con = DriverManager.getConnection(dbUrl, dbUserID, dbPassword);

		} catch (SQLException e) {
			log.error("Error opening database connection: " + e.getMessage());
		} catch (Exception e) {
			log.error("Error getting database driver: " + e);
		}

		return con;
	}

	@Override
	public void exportList(Date lastUpdated, Properties props) {
		List<NamedList> lists = null;
		// A null date means a full export of every list.
		if (lastUpdated == null) {
			lists = namedListService.getLists();
		} else {
			lists = namedListService.getListsAfter(lastUpdated);
		}
		// A new exporter is built on each call from props. Its exceptions are logged and not
		// rethrown, so callers see no failure.
		EDMTExportService<NamedList> listExportService = new ListExportService(props);
		try {
			listExportService.saveOrUpdate(lists);
		} catch (Exception ex) {
			log.error("Problem while exporting list and list items ::", ex);
		}
	}

	@Override
	public List<Patient> getPatientsModifiedAfterLastUpdate(Date lastUpdated,
			Map<Integer, List<ConsultationNote>> resultMap) {
		List<Patient> patients = null;
		// With no date, all patients are returned and resultMap is not read.
		if (lastUpdated == null) {
			patients = patientService.list();
		} else {
			patients = patientService.getPatientsAfter(lastUpdated);

			List<Integer> patientIdList = new ArrayList<Integer>();
			for (Patient patient : patients) {
				patientIdList.add(patient.getId());
			}

			// Finds patients whose notes changed but who are not already in the list. If the date
			// query gives patients 1 and 2 and the map keys are 2 and 5, only patient 5 is loaded
			// and appended. resultMap must be non-null on this branch.
			List<Integer> patientIdModifiedViaNoteList = new ArrayList<Integer>();
			patientIdModifiedViaNoteList.addAll(resultMap.keySet());
			patientIdModifiedViaNoteList.removeAll(patientIdList);

			if (patientIdModifiedViaNoteList.size() > 0) {
				patients.addAll(patientService.list(patientIdModifiedViaNoteList));
			}
		}
		return patients;
	}
}
