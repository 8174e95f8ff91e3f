/*
 * Copies Patient entities into one external patients table, inserting a row when the patient id is
 * not yet present and updating that row otherwise. Both paths share one handler that binds the
 * same 42 field values in the same order. They differ only in where the patient id goes: first for
 * the INSERT, last for the where clause of the UPDATE. The list export runs the single-patient
 * path for each patient and isolates failures. The table is created from CREATE_PATIENT_TABLE only
 * when it does not already exist.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.Patient;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PatientExportService extends AbstractExportService<Patient> {

    private static final Logger log = LoggerFactory.getLogger(PatientExportService.class);

    /**
     * Adding a column means extending this statement, the INSERT column and placeholder lists, the
     * UPDATE set list and setStatement together.
     */
    private static final String CREATE_PATIENT_TABLE = "CREATE TABLE patients (patient_id INTEGER NOT NULL, patient_dob DATETIME, patient_dod DATETIME, patient_forename VARCHAR(255), patient_surname VARCHAR(255), patient_nhsnum VARCHAR(50), patient_hospitalnum VARCHAR(50), patient_address VARCHAR(255), patient_postcode VARCHAR(50), patient_country VARCHAR(255), patient_homeTelNum varchar(255), patient_mobNum varchar(255), patient_emailAddress varchar(255), patient_sex VARCHAR(7), patient_ethnicity VARCHAR(255), patient_nationality VARCHAR(255), patient_language VARCHAR(255), patient_marital_status VARCHAR(50), patient_religion VARCHAR(255), patient_occupation varchar(255), patient_overseasVisitor varchar(255), patient_regDisabled varchar(255), patient_gpForename varchar(255), patient_gpSurname varchar(255), patient_gpSurAdd varchar(255), patient_gpPostcode varchar(255), patient_gpTelNum varchar(255), patient_gpfax varchar(255), patient_gpGMPCode varchar(50), patient_gpEmailAddress varchar(255), patient_gpPracticeCode varchar(50), patient_gpPracticeName varchar(255), patient_gpPctCode varchar(255), patient_gpPctName varchar(255), patient_nokForename varchar(255), patient_nokSurname varchar(255), patient_nokAddress varchar(255), patient_nokPostcode varchar(255), patient_nokCountry varchar(255), patient_nokTelNum1 varchar(255), patient_nokTelNum2 varchar(255), patient_nokRelationship varchar(255), patient_admitting_physician varchar(255) ) ";

    /**
     * Completed by appending the numeric id unquoted: id 12 gives where patient_id = 12.
     */
    private static final String PATIENT_EXISTS = "select count(*) from patients where patient_id = ";

    /**
     * 43 placeholders: patient_id followed by the 42 values bound in setStatement.
     */
    private static final String INSERT_PATIENT_STATEMENT = "INSERT INTO patients (patient_id, patient_dob, patient_dod, patient_forename, patient_surname, patient_nhsnum, patient_hospitalnum, patient_address, patient_postcode, patient_country, patient_homeTelNum, patient_mobNum, patient_emailAddress, patient_sex, patient_ethnicity, patient_nationality, patient_language, patient_marital_status, patient_religion, patient_occupation, patient_overseasVisitor, patient_regDisabled, patient_gpForename, patient_gpSurname, patient_gpSurAdd, patient_gpPostcode, patient_gpTelNum, patient_gpfax, patient_gpGMPCode, patient_gpEmailAddress, patient_gpPracticeCode, patient_gpPracticeName, patient_gpPctCode, patient_gpPctName, patient_nokForename, patient_nokSurname, patient_nokAddress, patient_nokPostcode, patient_nokCountry, patient_nokTelNum1, patient_nokTelNum2, patient_nokRelationship, patient_admitting_physician)  VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

    /**
     * 42 SET placeholders, followed by patient_id as parameter 43 in the where clause.
     */
    private static final String UPDATE_PATIENT_STATEMENT = "UPDATE patients SET patient_dob = ?, patient_dod = ?, patient_forename =?,  patient_surname =?, patient_nhsnum = ?, patient_hospitalnum =?, patient_address =?, patient_postcode =?, patient_country =?,  patient_homeTelNum =?,  patient_mobNum =?, patient_emailAddress= ?,  patient_sex = ?, patient_ethnicity =?,  patient_nationality =?, patient_language =?,  patient_marital_status =?,  patient_religion =?, patient_occupation =?,  patient_overseasVisitor =?,  patient_regDisabled =?, patient_gpForename =?,  patient_gpSurname =?,  patient_gpSurAdd =?,  patient_gpPostcode =?,  patient_gpTelNum =?, patient_gpfax =?, patient_gpGMPCode =?, patient_gpEmailAddress =?, patient_gpPracticeCode =?,  patient_gpPracticeName =?, patient_gpPctCode =?, patient_gpPctName =?, patient_nokForename =?,  patient_nokSurname =?,  patient_nokAddress=?,  patient_nokPostcode =?, patient_nokCountry =?,  patient_nokTelNum1 =?, patient_nokTelNum2=?, patient_nokRelationship =?, patient_admitting_physician = ? where patient_id = ? ";
    public static final String TABLE_NAME = "patients";

    public PatientExportService(Properties connectionProperties) {
        super(connectionProperties);
    }

    /**
     * Method is used to export the patients to external DB. 
     * If its present then updates the Patient else saves patient.
     */
    @Override
    protected void export(Patient patient) {
        // A patient counts as present only when exactly one row has its id; any other count,
        // including 0, takes the insert path.
        if (!patientExistsInExportDB(patient)) {
            log.debug("patient does not exist in export DB.");
            savePatient(patient);
        }
        else {
            updatePatient(patient);
        }
    }

    /**
     * Method is used to export the List of patients to external DB. 
     * Each patient already present in DB is updated, otherwise it is saved; a failure is logged and the next patient is exported.
     */
    @Override
    protected void export(List<Patient> patients) {
        // Each patient goes through the same exists-then-insert-or-update step. Catching per
        // patient logs a failure and carries on, so one bad record does not stop the rest.
        for (Patient patient : patients) {
            try {
                export(patient);
            }
            catch (Exception ex) {
                log.warn("Problem while exporting the patient::" + patient.getId(), ex);
            }
        }
    }


    /**
     * Checks whether the Patient exist or not in the external DB.
     */
    private boolean patientExistsInExportDB(Patient patient) {
        // The id is appended as a number, so no quoting or escaping is needed.
        String query = PATIENT_EXISTS + patient.getId();
        int noOfPatients = getRowCount(query);
        return (noOfPatients == 1);
    }

    /**
     * Method is used to update the Patient in external DB.
     */
    private void updatePatient(Patient patient) {
        // false selects the UPDATE binding order, where the id is bound last for the where clause.
        PreparedSetHandler preparedSetHandler = new PreparedSetHandlerForPatient(patient, false);
        JDBCHelper.executeUpdate(connection,UPDATE_PATIENT_STATEMENT,preparedSetHandler);
        log.debug("updated patient Successfully - Patient id is " + patient.getId());
    }


    /**
     * Method is used to save the Patient in external DB.
     */
    private void savePatient(Patient patient) {
        // true binds the id first, matching patient_id as the first INSERT column.
        PreparedSetHandler preparedSetHandler = new PreparedSetHandlerForPatient(patient,true);
        JDBCHelper.executeUpdate(connection,INSERT_PATIENT_STATEMENT,preparedSetHandler);
        log.debug("Saved Patient Successfully");
    }

    @Override
    protected void createTablesIfDoesNotExist() {
        // The table name and its create statement are passed together, and the table is created
        // only if it is absent.
        createTableIfDoesNotExist(TABLE_NAME, CREATE_PATIENT_TABLE);
    }

    /**
     * Nested class to add the PreparedStatement for Patient to save or update in external DB.
     *
     */
    private class PreparedSetHandlerForPatient implements PreparedSetHandler {

        private Patient patient;

        private boolean insert;

        /**
         * The flag must match the statement later executed with this handler: true for
         * INSERT_PATIENT_STATEMENT, false for UPDATE_PATIENT_STATEMENT.
         */
        public PreparedSetHandlerForPatient(Patient patient, boolean insert) {
            this.patient = patient;
            this.insert = insert;
        }

        @Override
        public void set(PreparedStatement statement) {
            setStatement(statement,patient,insert);
        }

        private void setStatement(PreparedStatement preparedStatement, Patient patient, boolean insert) {
            // Each bind below increments this counter, so the order of the calls defines the
            // parameter positions. For an insert the date of birth lands at 2 and the admitting
            // physician at 43. For an update they land at 1 and 42, and the id goes to 43.
            int parameterIndex = 1;

            if (insert) {
                JDBCHelper.setInt(preparedStatement, patient.getId(), parameterIndex++);
            }

            // Dates of birth and death are bound before the text fields, matching the column order
            // in both statements.
            JDBCHelper.setDate(preparedStatement, patient.getDateOfBirth(), parameterIndex++);
            JDBCHelper.setDate(preparedStatement, patient.getDateOfDeath(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getForename(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getSurname(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNhsNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getHospitalNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getAddress(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getPostcode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getCountry(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getHomePhoneNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getMobilePhoneNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getEmailAddress(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getSex(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getEthnicity(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNationality(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getLanguage(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getMaritalStatus(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getReligion(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getOccupation(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getOverseasVisitor(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getRegisteredDisabled(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpForename(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpSurname(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpSurgeryAddress(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpPostcode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpTelephoneNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpFaxNumber(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpGmpCode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpEmailAddress(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpPracticeCode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpPracticeName(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpPctCode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getGpPctName(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokForenames(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokSurname(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokAddress(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokPostcode(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokCountry(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokTelephoneNumber1(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokTelephoneNumber2(), parameterIndex++);
            JDBCHelper.setString(preparedStatement, patient.getNokRelationship(), parameterIndex++);
            // A missing admitting physician is stored as an empty string rather than SQL null;
            // otherwise its toString value is stored.
            if (patient.getAdmittingPhysician() != null) {
                JDBCHelper.setString(preparedStatement, patient.getAdmittingPhysician().toString(), parameterIndex++);
            } else {
                JDBCHelper.setString(preparedStatement, "", parameterIndex++);
            }

            // Runs after all 42 fields so the id fills the final where-clause placeholder of
            // UPDATE_PATIENT_STATEMENT.
            if (!insert) {
                JDBCHelper.setInt(preparedStatement, patient.getId(), parameterIndex++);
            }
        }

    }
}
