/*
 * Writes Patient records into a separate export database over plain JDBC. createTables(Properties)
 * must run first: it opens the connection held in con and makes sure the patients table is
 * present, and every later call reuses that connection. saveOrUpdate then counts the rows with the
 * patient's id and either inserts or updates. Both statements bind the patient's fields through
 * one shared helper, so they keep the same column order. Failures are logged, and some also add a
 * message to the errors list, which each public method returns.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.Patient;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExportService implements ExportService<Patient>  {

	private static final Logger log = LoggerFactory.getLogger(DefaultExportService.class);

	/**
	 * Each existence check counts rows in information_schema.tables by table name, and
	 * executeQuery turns that into 1 for present, 0 for absent and -1 when the query fails.
	 */
	private static final String PATIENT_TABLE_EXIST = "select count(*) from information_schema.tables where TABLE_NAME = 'patients'";
	private static final String CARESPELL_TABLE_EXIST = "select count(*) from information_schema.tables where TABLE_NAME = 'carespell'";
	private static final String CREATE_PATIENT_TABLE = "CREATE TABLE patients (patient_id INTEGER NOT NULL, patient_dob DATETIME, patient_dod DATETIME, patient_forename VARCHAR(255), patient_surname VARCHAR(255), patient_nhsnum VARCHAR(50), patient_hospitalnum VARCHAR(50), patient_address VARCHAR(255), patient_postcode VARCHAR(50), patient_country VARCHAR(255), patient_homeTelNum varchar(50), patient_mobNum varchar(50), patient_emailAddress varchar(255), patient_sex VARCHAR(7), patient_ethnicity VARCHAR(255), patient_nationality VARCHAR(255), patient_language VARCHAR(255), patient_marital_status VARCHAR(50), patient_religion VARCHAR(255), patient_occupation varchar(255), patient_overseasVisitor varchar(255), patient_regDisabled varchar(255), patient_gpForename varchar(255), patient_gpSurname varchar(255), patient_gpSurAdd varchar(255), patient_gpPostcode varchar(255), patient_gpTelNum varchar(255), patient_gpfax varchar(255), patient_gpGMPCode varchar(50), patient_gpEmailAddress varchar(255), patient_gpPracticeCode varchar(50), patient_gpPracticeName varchar(255), patient_gpPctCode varchar(50), patient_gpPctName varchar(255), patient_nokForename varchar(255), patient_nokSurname varchar(255), patient_nokAddress varchar(255), patient_nokPostcode varchar(255), patient_nokCountry varchar(255), patient_nokTelNum1 varchar(255), patient_nokTelNum2 varchar(255), patient_nokRelationship varchar(255) )";
	/**
	 * The patient id is appended to this text in patientExistsInExportDB, so the query is only
	 * complete after that concatenation.
	 */
	private static final String PATIENT_EXISTS = "select count(*) from patients where patient_id = ";
	
	/**
	 * This has 42 columns and 42 placeholders, and their order must match the binding order in
	 * preparePatientForExport, where the id takes index 1.
	 */
	private static final String INSERT_PATIENT_STATEMENT = "INSERT INTO patients (patient_id, patient_dob, patient_dod, patient_forename, patient_surname, patient_nhsnum, patient_hospitalnum, patient_address, patient_postcode, patient_country, patient_homeTelNum, patient_mobNum, patient_emailAddress, patient_sex, patient_ethnicity, patient_nationality, patient_language, patient_marital_status, patient_religion, patient_occupation, patient_overseasVisitor, patient_regDisabled, patient_gpForename, patient_gpSurname, patient_gpSurAdd, patient_gpPostcode, patient_gpTelNum, patient_gpfax, patient_gpGMPCode, patient_gpEmailAddress, patient_gpPracticeCode, patient_gpPracticeName, patient_gpPctCode, patient_gpPctName, patient_nokForename, patient_nokSurname, patient_nokAddress, patient_nokPostcode, patient_nokCountry, patient_nokTelNum1, patient_nokTelNum2, patient_nokRelationship)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	/**
	 * There are 41 SET placeholders followed by the id in the WHERE clause as index 42, which is
	 * why preparePatientForExport binds the id last when insert is false.
	 */
	private static final String UPDATE_PATIENT_STATEMENT = "UPDATE patients SET patient_dob = ?, patient_dod = ?, patient_forename =?,  patient_surname =?, patient_nhsnum = ?, patient_hospitalnum =?, patient_address =?, patient_postcode =?, patient_country =?,  patient_homeTelNum =?,  patient_mobNum =?, patient_emailAddress= ?,  patient_sex = ?, patient_ethnicity =?,  patient_nationality =?, patient_language =?,  patient_marital_status =?,  patient_religion =?, patient_occupation =?,  patient_overseasVisitor =?,  patient_regDisabled =?, patient_gpForename =?,  patient_gpSurname =?,  patient_gpSurAdd =?,  patient_gpPostcode =?,  patient_gpTelNum =?, patient_gpfax =?, patient_gpGMPCode =?, patient_gpEmailAddress =?, patient_gpPracticeCode =?,  patient_gpPracticeName =?, patient_gpPctCode =?, patient_gpPctName =?, patient_nokForename =?,  patient_nokSurname =?,  patient_nokAddress=?,  patient_nokPostcode =?, patient_nokCountry =?,  patient_nokTelNum1 =?, patient_nokTelNum2=?, patient_nokRelationship =? where patient_id = ? ";
	
	/**
	 * Assigned only by createConnection, so it stays null until createTables(Properties) succeeds;
	 * every statement helper dereferences it.
	 */
	Connection con;
	/**
	 * Shared by all calls on this instance and never cleared here, so the list returned by
	 * saveOrUpdate also carries messages from earlier calls.
	 */
	ArrayList <String> errors = new ArrayList<String>();
	
	@Override
	public ArrayList <String> createTables(Properties connectionProperties){
		// The tables are checked only when the connection opens; if it does not, the returned list
		// already holds the connection message.
		if(createConnection(connectionProperties)){
			createTables();
		}
		
		return errors;
	}
	
	@Override
	public ArrayList <String> saveOrUpdate(Patient patient) {
		// A count of exactly 1 leads to an update, while 0, more than 1, or -1 from a failed query
		// all lead to an insert. For example, id 7 with no matching row gives a count of 0, so
		// savePatient runs.
		if (!patientExistsInExportDB(patient)){
			log.debug("patient does not exist in export DB.");
			savePatient(patient);
		}else {
			updatePatient(patient);
		}
		return errors;
	}

	private boolean patientExistsInExportDB(Patient patient){
		String query = PATIENT_EXISTS + patient.getId();
		int noOfPatients = executeQuery(query);
		return (noOfPatients == 1) ;
	}

	private void updatePatient(Patient patient){
		PreparedStatement prepareStmt = createPreparedStatement(UPDATE_PATIENT_STATEMENT);
		// A null statement means preparing it failed, which is logged but adds nothing to errors.
		// Binding failures are reported here, and a failed executeUpdate is reported inside
		// executeUpdate(PreparedStatement).
		if ( prepareStmt != null){
			try {
				preparePatientForExport(patient, prepareStmt, false); //calling with insert parameter set to false
				executeUpdate(prepareStmt);
				
			} catch (SQLException e) {
				errors.add("Unable to update patient");
				log.error("Error in Prepared statement ", e);
			} finally {
				JDBCHelper.closeStatement(prepareStmt);
			}
		}
	}
	
	private void savePatient(Patient patient) {
		PreparedStatement prepareStmt = createPreparedStatement(INSERT_PATIENT_STATEMENT);
		// Same split as in updatePatient: failures of execute are reported inside
		// execute(PreparedStatement).
		if ( prepareStmt != null){
			try {
				preparePatientForExport(patient, prepareStmt, true); //calling with insert parameter set to true
				execute(prepareStmt);
				log.debug("Patient Inserted into Export Database");
			} catch (SQLException e) {
				errors.add("Unable to save patient");
				log.error("Error in Prepared statement ", e);
			} finally {
				JDBCHelper.closeStatement(prepareStmt);
			}
		}
	}

	/**
	 * Returns null instead of throwing, and both callers test for null before binding.
	 */
	private PreparedStatement createPreparedStatement(String query) {
		PreparedStatement psInsertPatient=null;
		
		try {
			psInsertPatient = con.prepareStatement(query);
		} catch (SQLException e1) {
			log.error("Error in prepareStatement ", e1);
			return null;
		}
		return psInsertPatient;
	}

	/**
	 * The driver class is loaded before DriverManager.getConnection so the driver can register for
	 * the URL. Either failure adds a message to errors and returns false, and con is not assigned.
	 */
	private boolean createConnection(Properties connectionProperties) {
		
		String dbClass = connectionProperties.getProperty("emdt.export.dbClass");
		try {
			Class.forName(dbClass);
		} catch (ClassNotFoundException e) {
			log.error("unable to load connection class ", e);
			errors.add("unable to load connection class");
			return false;
		}
		
		String dbURL = connectionProperties.getProperty("emdt.export.dbUrl");
		String dbUser = connectionProperties.getProperty("emdt.export.dbUserID");
		String dbPassword = connectionProperties.getProperty("emdt.export.dbPassword");
		
		try {
			con = DriverManager.getConnection(dbURL,dbUser, dbPassword);
		} catch (SQLException e) {
			log.error("unable to create connection ", e);
			errors.add("unable to create connection");
			return false;
		}
		
		return true;
	}

	private void createTables() {
		// The patient table count decides the flow. A count of 1 skips creation and 0 creates the
		// table. A count of -1 means the check failed; creation is still attempted, and then the
		// method returns before the care-spell check. For example, count 0 leads to creating
		// patients and then checking carespell.
		int i = patientTableExists();
		if(!tableExists(i)){
			createPatientTable();
		}

		if (errorCreatingTable(i)) return;

		i = careSpellTableExists();
		if(!tableExists(i)){
			createCareSpellTable();
		}
	}

	private boolean tableExists(int i){
		return i == 1;
	}
	
	private boolean errorCreatingTable(int i){
		return i == -1;
	}
	
	private void createPatientTable(){
		executeUpdate(CREATE_PATIENT_TABLE);
	}
	
	private int executeUpdate(String query) {
		Statement stmt = createStatement();
		// The method returns the driver's update count, or -1 when the statement throws.
		int i = -1;
		try {
			i = stmt.executeUpdate(CREATE_PATIENT_TABLE);
		} catch (SQLException e) {
			log.error("Error in statement executeupdate ", e);
		} finally {
			JDBCHelper.closeStatement(stmt);
		}
		return i;
	}

	/**
	 * Returns null when the connection cannot create a statement; executeQuery checks for that
	 * before use.
	 */
	private Statement createStatement(){
		Statement stmt = null;
		try {
			stmt = con.createStatement();
		} catch (SQLException e1) {
			log.error("Error Creating statement ", e1);
		}
		return stmt;
	}
	
	/**
	 * Reads only column 1 of the first row. The result -1 covers a missing statement, a query
	 * error and an empty result. For example, an information_schema count of 1 yields 1.
	 */
	private int executeQuery(String query) {
		Statement stmt = createStatement();
		int i = -1;
		ResultSet rs = null;
		try {
			if (stmt != null) {
				rs = stmt.executeQuery(query);
				if (next(rs)) {
					i = rs.getInt(1);
				}
			}
		} catch (SQLException e) {
			log.error("Error in executing query ", e);
		} finally {
			JDBCHelper.closeStatement(stmt);
		}
		return i;
	}

	/**
	 * Reports a cursor error as no row, so executeQuery falls back to -1.
	 */
	private boolean next (ResultSet rs){
		boolean b=false;
		try {
			b = rs.next();
		} catch (SQLException e) {
			log.error("Error in getting next from result set ", e);
		}
		return b;
	}
	
	private int patientTableExists(){
		return executeQuery(PATIENT_TABLE_EXIST); 
	}
	
	private void createCareSpellTable(){
		
	}

	private int careSpellTableExists(){
		return executeQuery(CARESPELL_TABLE_EXIST);
	}
		
	/**
	 * Returns null for null, so the result can be passed straight to setDate; otherwise the
	 * millisecond value is carried over unchanged.
	 */
	protected Date Date2SqlDate(java.util.Date datetime) {
		if (datetime == null) {
			return null;
		}
		return new Date(datetime.getTime());
	}


	/**
	 * The insert flag only moves the id: it goes first at index 1 for INSERT and last at index 42
	 * for UPDATE. The 41 field bindings in between run in the same order for both, so adding a
	 * column means editing both SQL strings and this list at matching positions.
	 */
	private void preparePatientForExport(Patient p, PreparedStatement pstmtInsertPatient, boolean insert) throws SQLException {
		int parameterIndex =1; 
		if (insert){
			pstmtInsertPatient.setInt(parameterIndex++, p.getId());
		}
		pstmtInsertPatient.setDate(parameterIndex++, Date2SqlDate(p.getDateOfBirth()));
		pstmtInsertPatient.setDate(parameterIndex++, Date2SqlDate(p.getDateOfDeath()));
		pstmtInsertPatient.setString(parameterIndex++, p.getForename());
		pstmtInsertPatient.setString(parameterIndex++, p.getSurname());
		pstmtInsertPatient.setString(parameterIndex++, p.getNhsNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getHospitalNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getAddress());
		pstmtInsertPatient.setString(parameterIndex++, p.getPostcode());
		pstmtInsertPatient.setString(parameterIndex++, p.getCountry());
		pstmtInsertPatient.setString(parameterIndex++, p.getHomePhoneNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getMobilePhoneNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getEmailAddress());
		pstmtInsertPatient.setString(parameterIndex++, p.getSex());
		pstmtInsertPatient.setString(parameterIndex++, p.getEthnicity());
		pstmtInsertPatient.setString(parameterIndex++, p.getNationality());
		pstmtInsertPatient.setString(parameterIndex++, p.getLanguage());
		pstmtInsertPatient.setString(parameterIndex++, p.getMaritalStatus());
		pstmtInsertPatient.setString(parameterIndex++, p.getReligion());
		pstmtInsertPatient.setString(parameterIndex++, p.getOccupation());
		pstmtInsertPatient.setString(parameterIndex++, p.getOverseasVisitor());
		pstmtInsertPatient.setString(parameterIndex++, p.getRegisteredDisabled());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpForename());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpSurname());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpSurgeryAddress());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpPostcode());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpTelephoneNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpFaxNumber());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpGmpCode());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpEmailAddress());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpPracticeCode());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpPracticeName());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpPctCode());
		pstmtInsertPatient.setString(parameterIndex++, p.getGpPctName());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokForenames());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokSurname());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokAddress());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokPostcode());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokCountry());
		pstmtInsertPatient.setString(parameterIndex++, p.getNokTelephoneNumber1());//Next of kin phone 1
		pstmtInsertPatient.setString(parameterIndex++, p.getNokTelephoneNumber2());//Next of kin phone 2
		pstmtInsertPatient.setString(parameterIndex++, p.getNokRelationship());//Next of kin relationship

		// for an update the id is bound last, in the where clause
		if (!insert){
			pstmtInsertPatient.setInt(parameterIndex++, p.getId());
		}
	}	
	
	/**
	 * Failures are logged and added to errors, so callers can tell a failed write from a successful
	 * one.
	 */
	private void execute(PreparedStatement preparestmt){
		try {
			preparestmt.execute();
		} catch (SQLException e) {
			errors.add("Unable to save patient");
			log.error("Error in executing Prepared Statement ", e);
		}
	}
	
	/**
	 * Same as execute but through executeUpdate. The affected row count is discarded, so an update
	 * that matches no row looks the same as one that does.
	 */
	private void executeUpdate(PreparedStatement preparestmt){
		try {
			preparestmt.executeUpdate();
		} catch (SQLException e) {
			errors.add("Unable to update patient");
			log.error("Error in executing Prepared Statement ", e);
		}
	}

	@Override
	public boolean tableExistsinDB() {
		return false;
	}
	
}
