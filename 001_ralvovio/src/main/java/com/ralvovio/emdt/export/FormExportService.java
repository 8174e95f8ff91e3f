/*
 * Writes a consultation note as one row of its form's table in the export database, inserting or
 * updating depending on whether a row already exists. Callers use saveOrUpdate with a patient id.
 * That call resets the cached form table, stores the id, then hands the note to the inherited
 * saveOrUpdate. The hooks here read the inherited fields t and connection along with that per-call
 * state, and resolve the form table through the injected Domain.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.autoforms.ConsultationNote;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("formExportService")
public class FormExportService extends AbstractExportService<ConsultationNote> {

	/**
	 * The cache for the current note's table, filled lazily by getFormTable and cleared on every
	 * saveOrUpdate call.
	 */
	private FormTable formTable;

	private int patientId;

	@Autowired
	private Domain domain;
	
	public FormExportService(@Value("#{T(com.ralvovio.webapp.WebApp).properties}") Properties connectionProperties) {
		super(connectionProperties);
		log.debug("Form Export Service constructor");
	}

	public Domain getDomain() {
		return domain;
	}
	
	public void setDomain(Domain domain) {
		this.domain = domain;
	}
	
	@Override
	/** since we have a patient id we need to use the other version of this method. */
	public void saveOrUpdate(ConsultationNote t) {
		// Always throws, because every row needs a patient id; use the two-argument overload.
		throw new UnsupportedOperationException();
	}
	
	public synchronized void saveOrUpdate(ConsultationNote note, int patientId) {
		// Cleared so the table is resolved again from the new note's form name rather than reused
		// from a previous note.
		formTable = null;
		this.patientId = patientId;
		super.saveOrUpdate(note);
	}
	
	@Override
	protected void export(ConsultationNote note) {
		//check if exists and then update if true
		if(recordExistsInExportDB()){
			update(note);
		}
		else{
			//then save
			save(note);
		}
	}
	
	@Override
	protected void deleteFromExportDB(List<ConsultationNote> notes){
		for (ConsultationNote consultationNote : notes) {
			// Null entries are skipped. Each note looks up its own form's table, so notes from
			// different forms can be deleted in one call.
			if(consultationNote != null){
				
				String formName = consultationNote.getFormName();
				// get form table
				FormTable formTable = domain.getFormTable(formName);
				String stmt = formTable.getStatementForDelete();
				int id = consultationNote.getId();
				PreparedSetHandler handler = formTable.getPreparedSetHandlerForDelete(id);
				
				JDBCHelper.executeUpdate(connection, stmt, handler);
			
			}		
		}
	}
	// update the existing row for the note
	private void update(ConsultationNote note) {
		FormTable formTable = getFormTable();
		String statement = formTable.getStatementForUpdate();
		// False is passed here and true in save, telling the handler whether it is building values
		// for an update or for an insert.
		PreparedSetHandler handler = formTable.getPreparedSetHandlerForRecordSaveOrUpdate(note, patientId, false);
		JDBCHelper.executeUpdate(connection, statement, handler);
	}
	
	@Override
	protected void createTablesIfDoesNotExist() {
		FormTable formTable = getFormTable();
		String tableName = formTable.getTableName();
		String createstatementQuery = getCreateTableStatement();
		createTableIfDoesNotExist(tableName, createstatementQuery);
	}

	private String getCreateTableStatement() {
		FormTable formTable = getFormTable();
		return formTable.getCreateTableStatement();
	}

	private FormTable getFormTable() {
		if (formTable == null) {
			// Uses the inherited field t, not a method argument, and throws ExportException if the
			// domain has no table for that form name.
			String formName = t.getFormName();
			formTable = this.domain.getFormTable(formName);
			if(formTable == null) {
				throw new ExportException("Form table not found.");
			}
		}
		return formTable;
	}

	private void save(ConsultationNote note) {
		log.info("saving form with id " + note.getId() + " with creation date " + note.getCreationDate());
		FormTable formTable = getFormTable();
		String insertStmt = formTable.getStatementForInsert();
		PreparedSetHandler handler = formTable.getPreparedSetHandlerForRecordSaveOrUpdate(note, patientId, true);
		JDBCHelper.executeUpdate(connection, insertStmt, handler);
	}

	/**
	 * Query the database and check if such record exists in the table
	 * @return boolean value indicating if record exists or not 
	 */
	private boolean recordExistsInExportDB() {
		FormTable formTable = getFormTable();
		String recordExistQuery = formTable.getStatementForRecordExistVerification();
		// The handler is read after executeQuery, which is expected to have filled it with the row
		// count.
		ResultSetHandler<Integer> handler = getResultSetHandlerForRowCount();
		JDBCHelper.executeQuery(connection, recordExistQuery, formTable.getPreparedSetHandlerForRecordVerification(t), handler);
		// A count of zero, or of two or more, both report that no record exists.
		return handler.getResult() == 1;
	}
	
}
