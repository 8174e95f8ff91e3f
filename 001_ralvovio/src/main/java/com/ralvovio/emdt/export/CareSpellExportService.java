/*
 * Copies a patient's care spells into the carespell table of the export database, one row per
 * care spell keyed by its id, inserting new care spells and updating those already present. A row
 * carries the patient id (linking it to the patients table written by PatientExportService), the
 * care spell's own fields, the user names of its primary clinician and key worker, its referral
 * pathway and, for referred care spells, the referral status and date. The table is created when
 * missing. Insert and update bind the same values in the same order, the id always last.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

public class CareSpellExportService extends AbstractExportService<Patient> {

    /**
     * The table ReportingExportController drops before a rebuild.
     */
    public static final String TABLE_NAME = "carespell";

    private static final String CREATE_CARESPELL_TABLE = "CREATE TABLE carespell (carespell_id INTEGER NOT NULL, patient_id INTEGER NOT NULL, carespell_guid VARCHAR(255), carespell_site VARCHAR(255), carespell_status VARCHAR(255), carespell_extid VARCHAR(255), carespell_start DATE, carespell_modified_date DATE, carespell_external VARCHAR(5), carespell_primary_clinician VARCHAR(255), carespell_key_worker VARCHAR(255), carespell_pathway VARCHAR(255), carespell_speciality VARCHAR(255), referral_status INTEGER, referral_date DATE)";

    /**
     * Completed by appending the numeric care spell id.
     */
    private static final String CARESPELL_EXISTS = "select count(*) from carespell where carespell_id = ";

    /**
     * 15 placeholders, carespell_id last, in the order setStatement binds them.
     */
    private static final String INSERT_CARESPELL_STATEMENT = "INSERT INTO carespell (patient_id, carespell_guid, carespell_site, carespell_status, carespell_extid, carespell_start, carespell_modified_date, carespell_external, carespell_primary_clinician, carespell_key_worker, carespell_pathway, carespell_speciality, referral_status, referral_date, carespell_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * 14 SET placeholders, then carespell_id as parameter 15 in the where clause.
     */
    private static final String UPDATE_CARESPELL_STATEMENT = "UPDATE carespell SET patient_id = ?, carespell_guid = ?, carespell_site = ?, carespell_status = ?, carespell_extid = ?, carespell_start = ?, carespell_modified_date = ?, carespell_external = ?, carespell_primary_clinician = ?, carespell_key_worker = ?, carespell_pathway = ?, carespell_speciality = ?, referral_status = ?, referral_date = ? WHERE carespell_id = ?";

    public CareSpellExportService(Properties connectionProperties) {
        super(connectionProperties);
    }

    @Override
    protected void createTablesIfDoesNotExist() {
        createTableIfDoesNotExist(TABLE_NAME, CREATE_CARESPELL_TABLE);
    }

    /**
     * Exports every care spell of the patient: updated when its id is already in the table,
     * inserted otherwise.
     */
    @Override
    protected void export(Patient patient) {
        for (CareSpell careSpell : patient.getCareSpells()) {
            PreparedSetHandler handler = new PreparedSetHandlerForCareSpell(patient, careSpell);
            if (entityExist(CARESPELL_EXISTS + careSpell.getId())) {
                JDBCHelper.executeUpdate(connection, UPDATE_CARESPELL_STATEMENT, handler);
                log.debug("updated carespell " + careSpell.getId() + " of patient " + patient.getId());
            }
            else {
                JDBCHelper.executeUpdate(connection, INSERT_CARESPELL_STATEMENT, handler);
                log.debug("saved carespell " + careSpell.getId() + " of patient " + patient.getId());
            }
        }
    }

    /**
     * Exports the care spells of each patient; a failure is logged and the next patient is
     * exported.
     */
    @Override
    protected void export(List<Patient> patients) {
        for (Patient patient : patients) {
            try {
                export(patient);
            }
            catch (Exception ex) {
                log.warn("Problem while exporting the carespells of patient::" + patient.getId(), ex);
            }
        }
    }

    private static String getUsername(User user) {
        return user == null ? null : user.getUsername();
    }

    /**
     * Binds one care spell's values for INSERT_CARESPELL_STATEMENT or UPDATE_CARESPELL_STATEMENT.
     */
    private class PreparedSetHandlerForCareSpell implements PreparedSetHandler {

        private Patient patient;

        private CareSpell careSpell;

        private PreparedSetHandlerForCareSpell(Patient patient, CareSpell careSpell) {
            this.patient = patient;
            this.careSpell = careSpell;
        }

        @Override
        public void set(PreparedStatement statement) {
            int parameterIndex = 1;
            ReferralsDefinition pathway = careSpell.getReferralsDefinition();
            ReferralDetails referral = careSpell.getReferralDetails();

            JDBCHelper.setInt(statement, patient.getId(), parameterIndex++);
            JDBCHelper.setString(statement, careSpell.getGuid(), parameterIndex++);
            JDBCHelper.setString(statement, careSpell.getPrimarySite(), parameterIndex++);
            JDBCHelper.setString(statement, careSpell.getStatus(), parameterIndex++);
            JDBCHelper.setString(statement, careSpell.getExternalId(), parameterIndex++);
            JDBCHelper.setDate(statement, careSpell.getStartDate(), parameterIndex++);
            JDBCHelper.setDate(statement, careSpell.getModifiedDate(), parameterIndex++);
            JDBCHelper.setString(statement, String.valueOf(Boolean.TRUE.equals(careSpell.getExternalcs())), parameterIndex++);
            JDBCHelper.setString(statement, getUsername(careSpell.getPrimaryClinician()), parameterIndex++);
            JDBCHelper.setString(statement, getUsername(careSpell.getKeyWorker()), parameterIndex++);
            JDBCHelper.setString(statement, pathway == null ? null : pathway.getTitle(), parameterIndex++);
            JDBCHelper.setString(statement, pathway == null ? null : pathway.getSpeciality(), parameterIndex++);
            if (referral != null && referral.getReferralStatus() != null) {
                JDBCHelper.setInt(statement, referral.getReferralStatus(), parameterIndex++);
            }
            else {
                JDBCHelper.setNull(statement, parameterIndex++, Types.INTEGER);
            }
            JDBCHelper.setDate(statement, referral == null ? null : referral.getReferralDate(), parameterIndex++);
            // last: the where clause of the update, the final column of the insert
            JDBCHelper.setInt(statement, careSpell.getId(), parameterIndex++);
        }
    }
}
