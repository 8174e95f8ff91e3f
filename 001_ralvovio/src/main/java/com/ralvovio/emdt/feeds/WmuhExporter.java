/*
 * Builds one XML file of patient records by reading a patient database and looking up codes in a
 * second EMDT database. start loads settings from a classpath properties resource and opens both
 * connections. It then runs one joined query and, for each row, appends a patient-record holding a
 * patient element and a consultation-note of form values to an in-memory buffer. The per-row
 * primarySite field must be set before doPatient and startForm read it. Nothing is thrown to the
 * caller: progress and problems collect in messages and errors, which are returned as a map.
 */
package com.ralvovio.emdt.feeds;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class WmuhExporter {
	
	/**
	 * These connection settings are set only by start from the properties resource. If that
	 * resource is absent they stay null, and start still tries to connect with them.
	 */
	private String dbUrl;
	private String dbDriver;
	private String dbUserId;
	private String dbPassword;
	private String dbEmdtUrl;
	private String dbEmdtDriver;
	private String dbEmdtUserId;
	private String dbEmdtPassword;
	
	/**
	 * Both connections are opened only inside start. lookupListCodeFromDescription uses
	 * emdtConnection, so it works only during a run.
	 */
	private Connection pasConnection;
	private Connection emdtConnection;
	private Statement stmt;
	/**
	 * xmlDateFormat produces yyyy-MM-dd for XML attributes, emdtDateFormat produces dd/MM/yyyy for
	 * form values, and logDateFormat produces HH:mm:ss prefixes on info messages.
	 */
	private SimpleDateFormat xmlDateFormat;
	private SimpleDateFormat emdtDateFormat;
	private SimpleDateFormat logDateFormat;
	private String formGroupName;
	private String defaultPrimarySite;
	/**
	 * primarySite is overwritten for each row in start. defaultPrimarySite is the fallback used
	 * when the lookup finds no code.
	 */
	private String primarySite;
	private String outputFileName;
	/**
	 * messages entries carry a time prefix; errors entries do not. Both lists are created once, so
	 * repeated runs on one instance keep appending to them.
	 */
	private ArrayList<String> messages;
	private ArrayList<String> errors;
	/**
	 * The leading slash makes getResource resolve the name from the classpath root, not from this
	 * class's package.
	 */
	private String propsFileName ="/wmuhfeed.properties"; 
	
	public WmuhExporter() {
		xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		emdtDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		messages = new ArrayList<String>();
		errors = new ArrayList<String>();
		logDateFormat = new SimpleDateFormat("HH:mm:ss");
	}
	
	/**
	 * This is null until it is set or loaded. When start finds the properties resource it always
	 * overwrites this field, using ExportedPatients.xml if the key is missing.
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	protected Connection openPasConnection() {
		return openConnection(dbDriver, dbUrl, dbUserId, dbPassword);
	}

	protected Connection openEmdtConnection() {
		return openConnection(dbEmdtDriver, dbEmdtUrl, dbEmdtUserId, dbEmdtPassword);
	}

	protected void logError(String s) {
		errors.add(s);
	}

	protected void logInfo(String s) {
		messages.add(logDateFormat.format(new Date()).toString() + ": " + s);
	}

	/**
	 * A failure to load the driver is logged but does not stop the connection attempt. Any
	 * SQLException yields null, so callers must check for null.
	 */
	protected Connection openConnection(String dbDriver, String dbUrl,
			String dbUserId, String dbPassword) {
		try {
			Class.forName(dbDriver);
		} catch (Exception e) {
			logError("Error getting database driver: " + e);
		}
		Connection con;
		try {
			con = DriverManager.getConnection(dbUrl, dbUserId, dbPassword);
		} catch (SQLException e) {
			logError("Error opening database connection: " + e.getMessage());
			con = null;
		}
		return con;
	}

	/**
	 * Returns pair_first from the first matching pair in the named EMDT list. It returns "" when
	 * either argument is null or empty, when no row matches, or on an SQLException, and each of
	 * these cases except empty arguments also logs an error. Both parameters are compared with
	 * LIKE, so % or _ in them act as wildcards. pair_second is right-trimmed before comparing.
	 */
	protected String lookupListCodeFromDescription(String listName, String description) {
		String result ="";
		if (listName == null || listName.length() == 0 || description == null
				|| description.length() == 0)
			return "";
		PreparedStatement stmt = null;
		try {
			String sql = "SELECT pair.pair_first FROM namedList INNER JOIN pair ON namedList.nl_id = pair.namedList_id WHERE (namedList.nl_domain like 'EMDT') AND (RTRIM(pair.pair_second) like ?) AND (namedList.nl_name like ?)";
			stmt = emdtConnection.prepareStatement(sql);
			stmt.setString(1, description);
			stmt.setString(2, listName);
			ResultSet rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getString(1);
			else
				logError("Warning: Unable to find list value for '" + description
						+ "' in list '" + listName + "'");
		} catch (SQLException e) {
			logError("A database error occurrred: "
					+ "Unable to lookup list value '" + description + "' in list '"
					+ listName + "': " + e);
		} finally {
			closeQuietly(stmt);
		}
		return result;
	}

	/**
	 * The time of day is dropped: the date part is formatted, then a fixed T00:00:00.000Z is
	 * appended. A null date gives an empty string.
	 */
	protected String fmtDate(Date date) {
		String result ="";
		if (date == null)
			return "";
		result = xmlDateFormat.format(date) + "T00:00:00.000Z";
		return result;
	}

	protected String fmtDate(java.sql.Date date, SimpleDateFormat sdf) {
		String result = "";
		if (date == null)
			return "";
		result = sdf.format(date);
		return result;
	}

	protected String startXML() {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
				+ "<serialise-context>\n";
	}
	
	protected String endXML() {
		return "</serialise-context>\n";
	}
	
	/**
	 * The element reads formGroupName and primarySite from fields, so primarySite must already
	 * hold the current row's value. A null date gives an empty attribute.
	 */
	protected String startForm(String formName, Date creationDate, Date modifiedDate) {
		return "<consultation-note creation-date=\"" + fmtDate(creationDate)
				+ "\" deleted=\"false\"" + " editable=\"true\""
				+ " form-name=\"/EMDT/" + formGroupName + "/" + formName + "\""
				+ " modified-date=\"" + fmtDate(modifiedDate) + "\"" + " primary-site=\""
				+ primarySite + "\">\n";
	}
	
	protected String endForm() {
		return "</consultation-note>\n";
	}
	
	/**
	 * Reads the current row without moving the cursor. The dob and dod attributes are omitted when
	 * null, and nhs-number is omitted when blank after trimming. If an SQLException occurs, it is
	 * logged, filling stops, and </patient> is still appended.
	 */
	protected String doPatient(ResultSet rs) {
		StringBuffer s = new StringBuffer(500);
		s.append("<patient ");
		try {
		if (rs.getDate("DOB") != null)
			s.append(" dob=\"" + fmtDate(rs.getDate("DOB")) + "\"");
		if (rs.getDate("DateOfDeath") != null)
			s.append(" dod=\"" + fmtDate(rs.getDate("DateOfDeath")) + "\"");
		s.append(" hospital-number=\""
				+ escapeAttr(checkNull(rs.getString("LocalPatientIdentifier"))) + "\"");
		if (checkNull(rs.getString("NHSNumber")).length() != 0)
			s.append(" nhs-number=\"" + checkNull(rs.getString("NHSNumber")) + "\"");
		s.append(" sex=\"" + escapeAttr(checkNull(rs.getString("Sex"))) + "\">\n");
		// start-date comes from ref_datereceive; a null value gives an empty attribute.
		s.append("<care-spell primary-site=\"" + primarySite + "\" start-date=\""
				+ fmtDate(rs.getDate("ref_datereceive")) + "\"");
		s.append(" primary-clinician=\""
				+ escapeAttr(checkNull(rs.getString("Consultant Name"))) + "\"");
		s.append(" status=\"active\"/>\n");
		s.append("<title>" + xmlSafe(rs.getString("Title")) + "</title>");
		s.append("<forename>" + xmlSafe(rs.getString("Forename")) + "</forename>");
		s.append("<surname>" + xmlSafe(rs.getString("Surname")) + "</surname>");
		// The four address lines share one CDATA block separated by newlines, so a missing line
		// still leaves its separator. For example, only Address1 present gives Address1 followed
		// by three newlines.
		s.append("<address><![CDATA[");
		s.append(checkNull(rs.getString("Address1")) + "\n");
		s.append(checkNull(rs.getString("Address2")) + "\n");
		s.append(checkNull(rs.getString("Address3")) + "\n");
		s.append(checkNull(rs.getString("Address4")) + "]]>");
		s.append("</address>");
		s.append("<postcode>" + xmlSafe(rs.getString("PostCode"))
				+ "</postcode>");
		s.append("<home-phone-number>" + xmlSafe(rs.getString("Telephone"))
				+ "</home-phone-number>");
		s.append("<ethnicity>" + xmlSafe(rs.getString("EthnicGroup"))
				+ "</ethnicity>");
		// These GP elements have no source column and are always written empty.
		s.append("<gp-email-address/>");
		s.append("<gp-telephone-number/>");
		s.append("<gp-surgery-address/>");
		s.append("<gp-forename/>");
		s.append("<gp-surname>" + xmlSafe(rs.getString("GPName"))
				+ "</gp-surname>");
		s.append("<gp-pct-name>" + xmlSafe(rs.getString("PCTName"))
				+ "</gp-pct-name>");
		s.append("<gp-pct-code>" + xmlSafe(rs.getString("PCTCode"))
				+ "</gp-pct-code>");
		s.append("<gp-gmp-code>" + xmlSafe(rs.getString("GMPCode"))
				+ "</gp-gmp-code>");
		s.append("<gp-practice-name>"
				+ xmlSafe(rs.getString("GPPracticeName")) + "</gp-practice-name>");
		s.append("<gp-practice-code>"
				+ xmlSafe(rs.getString("GPPracticeCode")) + "</gp-practice-code>");
		} catch (SQLException e) { 
			e.printStackTrace();
			logError("Error exporting patient: " + e);
			e.printStackTrace();
			}
		s.append("</patient>\n");

		return s.toString();
	}

	/**
	 * Null becomes an empty string; any other value is trimmed and then wrapped in CDATA.
	 */
	protected String xmlSafe(String s) {
		return cdata(checkNull(s));
	}

	protected String cdata(String s) {
		return "<![CDATA[" + s + "]]>";
	}

	private String escapeAttr(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private void closeQuietly(Statement s) {
		try {
			if (s != null)
				s.close();
		} catch (SQLException e) {
			logError("Error closing statement: " + e);
		}
	}

	private void closeQuietly(Connection c) {
		try {
			if (c != null)
				c.close();
		} catch (SQLException e) {
			logError("Error closing database connection: " + e);
		}
	}

	protected String checkNull(String s) {
		if (s == null) {
			return "";
		} else {
			return s.trim();
		}
	}

	/**
	 * The value is always typed as java.lang.String; a null value gives an empty CDATA block.
	 */
	protected String formValue(String name, String value) {
		String s = "<form-value name=\"" + name + "\">\n";
		s += "<values xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"java:java.lang.String\">";
		s += xmlSafe(value);
		s += "</values>\n";
		s += "</form-value>\n";
		return s;
	}

	protected String startPatientRecord() {
		return "<patient-record>\n";
	}
	
	protected String endPatientRecord() {
		return "</patient-record>\n";
	}
	
	/**
	 * Returns a map whose "results" key holds messages and whose "errors" key holds errors. The
	 * map is returned on every path.
	 */
	public Map<Object, Object> start() {
		Map<Object, Object> results = new HashMap<Object, Object>();
		boolean hadListWarnings = false;
		int numberOfPatients = 0;
		String listValue;
		String listCode;
		Properties props = new Properties();
		try {
			// The resource is opened through its file path. Any failure here ends start early, and
			// the map holds only that error.
			URL propsUrl =  getClass().getResource(propsFileName);
				// A missing resource is not an error: all settings keep their current values and
				// start continues.
				if (propsUrl != null){
					URI propsUri = propsUrl.toURI();
					FileInputStream propsIn = new FileInputStream(propsUri.getPath());
					try {
						props.load(propsIn);
					} finally {
						propsIn.close();
					}
					dbUrl = props.getProperty("dbUrl");
					dbDriver = props.getProperty("dbDriver");
					dbUserId = props.getProperty("dbUserId");
					dbPassword = props.getProperty("dbPassword");
					dbEmdtUrl = props.getProperty("dbEmdtUrl");
					dbEmdtDriver = props.getProperty("dbEmdtDriver");
					dbEmdtUserId = props.getProperty("dbEmdtUserId");
					dbEmdtPassword = props.getProperty("dbEmdtPassword");
					// These defaults apply only when the resource exists but lacks the key.
					formGroupName = props.getProperty("FormGroupName", "CWT");
					defaultPrimarySite = props.getProperty("PrimarySite", "LGI");
					outputFileName = props.getProperty("OutputFileName", "ExportedPatients.xml");
				}
		} catch (Exception e) {
			logError("Unable to load properties file " + propsFileName);
			results.put("results", messages);
			results.put("errors", errors);
			return results;
		}
		logInfo("Opening database connections...");
		pasConnection = openPasConnection();
		emdtConnection = openEmdtConnection();
		// Both connections are required; if either is null, no file is written.
		if (pasConnection != null && emdtConnection != null) {
			logInfo("Connected.");
			try {
				stmt = pasConnection.createStatement();
				StringBuffer result =new StringBuffer();
				result.append(startXML());
				logInfo("Querying NFH data warehouse, waiting for response...");
				// Each joined row becomes its own patient-record, so a patient matched by several
				// rows is written several times.
				ResultSet rs = stmt.executeQuery("SELECT * from vw_Cancer_PTL ptl, CancerInterfacePatientDetails pd where ptl.pmi_number = pd.LocalPatientIdentifier");
				logInfo("Data warehouse has responded.");
			     while( rs.next() ) {
			    	 logInfo("Processing patient with PMI: " + rs.getString("pmi_number"));
			    	 listValue = rs.getString("Urgent Suspected Cancer Type");
			    	 // If the lookup fails, the error is logged twice, once by the lookup itself
			    	 // and once here, and then defaultPrimarySite is used.
			    	 primarySite = lookupListCodeFromDescription("PrimarySite", listValue);
			    	 if (primarySite == null || primarySite.length() == 0) {
			    		 logError("Warning: Unable to find code for '" + listValue + "' in list 'Primary Site'.  Patient with PMI number '" + rs.getString("pmi_number").trim() + "' will be set to default primary site of " + defaultPrimarySite);
			    		 primarySite = defaultPrimarySite;
			    		 hadListWarnings = true;
			    	 }
			         result.append(startPatientRecord());
			         result.append(doPatient(rs));
			         // Creation and modified dates are both the moment of export.
			         result.append(startForm("CWT", new Date(), new Date()));
			         result.append(formValue("Consultant", rs.getString("Consultant Name")));
			         result.append(formValue("PatientPathwayIdentifier", rs.getString("uni_epi_num")));
			         listValue = rs.getString("Urgent Suspected Cancer Type");
			         // The same column is looked up in a second list. When no code is found,
			         // TumourSite is still written, but empty.
			         listCode = lookupListCodeFromDescription("WaitTumour Site", listValue);
			         if (listCode.length() == 0) {
			        	logError("Warning: Patient with PMI number '" + rs.getString("pmi_number").trim() + "' will not have field TumourSite set correctly.");
			        	hadListWarnings = true;
			         }
			         result.append(formValue("TumourSite", listCode));
			         // Dates use dd/MM/yyyy; a null column gives an empty value.
			         result.append(formValue("DecisiontoReferDate", fmtDate(rs.getDate("ref_decisiondate"), emdtDateFormat)));
			         result.append(formValue("ReferralReceivedDate", fmtDate(rs.getDate("ref_datereceive"), emdtDateFormat)));
			         result.append(formValue("Date1stseen", fmtDate(rs.getDate("sess_date"), emdtDateFormat)));
			         result.append(formValue("ExtractDate", fmtDate(rs.getDate("ExtractDate"), emdtDateFormat)));
			         result.append(formValue("Adjustmentfirstseen", rs.getString("AdjustmentDays")));
			         result.append(formValue("Adjustmentfirstseenreason", rs.getString("AdjustmentDayFirstSeenReason")));
			         result.append(formValue("DelayReasonCommentFirstSeen", rs.getString("DelayReasonComment(FirstSeen)")));
			         result.append(formValue("DlyReasRefTo1stSeenCancerBreastSymptoms", rs.getString("DelayReasonReferralToFirstSeen(CancerAndBreastSymptoms)")));
			         // These three values are fixed literals written for every patient.
			         result.append(formValue("Targetapplicableto", "2WW"));
			         result.append(formValue("SourceofReferralforoutPatients", "3"));
			         result.append(formValue("PriorityType", "1"));
			         result.append(endForm());
			         result.append(endPatientRecord());
			         numberOfPatients++;
			     }
			     // The file is written only after every row has been processed. An exception
			     // during the loop therefore leaves no new file, and the writer replaces any
			     // existing file.
			     result.append(endXML());
			     logInfo("Writing to file '" + outputFileName + "'");
			     try (Writer fw = new OutputStreamWriter(new FileOutputStream(outputFileName), "ISO-8859-1")) {
			    	 fw.write(result.toString());
			     }
			     logInfo("Closing database connections");
			     logInfo("Finished export.");
			     logInfo("Number of patients is " + numberOfPatients);
			     // Set whenever either lookup fails for any row.
			     if (hadListWarnings)
			    	 logInfo("*** Warning: There were missing items in your data lists."
							+ "   These errors must be corrected and this export re-run to ensure"
							+ " correct patient data transfer. ***");
			} catch (Exception e) {
				// Any exception ends the run here; it is logged, and the rows built so far are
				// discarded.
				logError("An error occurred: " + e); 
				e.printStackTrace();
			} finally {
				closeQuietly(stmt);
				closeQuietly(pasConnection);
				closeQuietly(emdtConnection);
			}
		} else {
			logError("Unable to open database connections.  No export file has been produced");
			closeQuietly(pasConnection);
			closeQuietly(emdtConnection);
		}
		// The returned map holds the instance's own lists, not copies.
		results.put("results", messages);
		results.put("errors", errors);
		return results;
	}
		
		/**
		 * The returned map is ignored here, so nothing logged is printed.
		 */
		public static void main(String[] args) {
			WmuhExporter app = new WmuhExporter();
			app.start();
		}

}
