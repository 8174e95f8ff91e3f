/*
 * Builds and caches the SQL for one export table per form definition, and binds a consultation
 * note's values to it. The constructor sets the table name and the five fixed columns. Callers
 * then add dynamic columns with addColumn, and only after that fetch the create, insert, update,
 * delete or existence-check text. Each text is built once, on first request, and reused. Insert
 * and update list the dynamic columns in the iteration order of the columns set, and the
 * save-or-update handler binds values by walking that same set, so placeholders and values match
 * only while the set does not change between building and binding. All SQL runs through
 * JDBCHelper.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.StringUtils;

import java.sql.PreparedStatement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to represent a dynamically created form. i.e
 * Maps one-to-one with a table in the export database.
 */
public class FormTable {

	private static final Logger log = LoggerFactory.getLogger(FormTable.class);

	private FormDefinition formDefinition;
	private String tableName;

	/**
	 * Fixed columns present in every table, in the order their placeholders lead the insert
	 * statement; setStaticFields binds values in this same order.
	 */
	private List<FormColumn> staticColumns = new ArrayList<FormColumn>();
	/**
	 * Form-specific columns; as a HashSet, membership and iteration order depend on FormColumn's
	 * equals and hashCode, and a column added after a statement is cached is absent from that
	 * cached text.
	 */
	private Set<FormColumn> columns = new HashSet<FormColumn>();

	/**
	 * Each statement text is built lazily inside a synchronized builder; volatile makes text
	 * written by one thread visible to the unsynchronized null checks in the getters.
	 */
	private volatile String createTableStatement;
	private volatile String statementForInsert;
	private volatile String statementForRecordExistVerification;
	private volatile String statementForUpdate;
	private volatile String statementForDelete;
	
	
	/**
	 * Patterns used to parse note values for the date and time column types; text that does not
	 * match them becomes an ExportException.
	 */
	private final SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy");
	private final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm");


	/**
	 * @param formDefinition the formDefinition to set
	 */
	public FormTable(FormDefinition formDefinition) {
		this.formDefinition = formDefinition;
		// The name must exist before any statement is built, since every statement embeds it.
		createTableName();
		setStaticColumns(); 
		
	}

	/**
	 * Splits the unique string on '/' and joins the third and fourth segments with '_', replacing
	 * spaces with underscores; e.g. 'a/b/Form A/Part 1' gives 'Form_A_Part_1'. A unique string
	 * with fewer than four segments throws ArrayIndexOutOfBoundsException.
	 */
	public void createTableName() {
		String uniqueString = formDefinition.getUniqueString();
		String[] path = uniqueString.split("/");
		StringBuffer sb = new StringBuffer("");
		
		// table name is built from the third and fourth segments of the unique string
		
		sb.append(path[2].replaceAll(" ", "_"));
		sb.append("_");
		sb.append(path[3].replaceAll(" ", "_"));  
		tableName = sb.toString();

	}

	/**
	 * Silently drops a column that reports itself invalid, that matches a fixed column name
	 * ignoring case, or that the set already holds; the caller is not told which happened.
	 */
	public void addColumn(FormColumn column) {
		if (column.invalid())
			return;

		if (!isDuplicateColumnName(column))
			columns.add(column);
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	public String getCreateTableStatement() {
		// The check here takes no lock; the synchronized builder checks again, so concurrent first
		// calls build the text only once.
		if (createTableStatement == null)
			createCreateTableStatement();
		return createTableStatement;
	}

	public String getStatementForInsert() {
		if (statementForInsert == null)
			createStatementForInsert();
		return statementForInsert;
	}

	public String getStatementForUpdate() {
		if (statementForUpdate == null)
			createStatementForUpdate();
		return statementForUpdate;
	}

	/**
	 * @return the statementForDelete
	 */
	public String getStatementForDelete() {
		if(statementForDelete == null)
			createStatementForDelete();
		return statementForDelete;
	}

	public String getStatementForRecordExistVerification() {
		if(statementForRecordExistVerification == null)
			createStatementForRecordExistVerification();
		return statementForRecordExistVerification;
	}

	/**
	 * Binds the note id to the single placeholder of the count(*) existence query.
	 */
	public PreparedSetHandler getPreparedSetHandlerForRecordVerification(final ConsultationNote note) {
		return new PreparedSetHandler() {
			
			public void set(PreparedStatement statement) {
				JDBCHelper.setInt(statement, note.getId(), 1);
			}
		};
	}

	/**
	 * Binds the given id to the single placeholder of the delete statement.
	 */
	public PreparedSetHandler getPreparedSetHandlerForDelete(final int id) {
		return new PreparedSetHandler() {
			
			public void set(PreparedStatement statement) {
				JDBCHelper.setInt(statement, id, 1);
			}
		};
	}


	/**
	 * Returns a binder for the insert text (save true) or the update text (save false).
	 * Placeholders are filled in order: for insert id, guid, patient id and creation date, then
	 * modified date; for update only modified date; then one per dynamic column; and for update
	 * the where-clause note id last. The index i belongs to the handler and is never reset, so a
	 * second call to set continues past the last placeholder; use a fresh handler for each
	 * execution.
	 */
	public PreparedSetHandler getPreparedSetHandlerForRecordSaveOrUpdate(final ConsultationNote note, final int patientId, final boolean save) {
		return new PreparedSetHandler() {
			
			private int i = 1;
			
			public void set(PreparedStatement statement) {
				setStaticFields(statement);
				setDynamicFields(statement);
				
				if (!save)setWhereClause(statement);
			}

			private void setDynamicFields(PreparedStatement statement) {
				
				// Walks the same set the insert and update builders walked, so each value lands on
				// its own column's placeholder.
				for (Iterator<FormColumn> iterator = columns.iterator(); iterator.hasNext();) {
					FormColumn formColumn = iterator.next();
					setColumnValue(statement, formColumn);
				}	
			}

			private void setStaticFields(PreparedStatement statement) {
				if(save) {
					JDBCHelper.setInt(statement, note.getId(), i++);
					JDBCHelper.setString(statement, note.getGuid(), i++);
					JDBCHelper.setInt(statement, patientId, i++); 
					JDBCHelper.setDate(statement, note.getCreationDate(), i++);
				}
				JDBCHelper.setDate(statement, note.getModifiedDate(), i++);       
			}

			private void setWhereClause(PreparedStatement statement) {
				JDBCHelper.setInt(statement, note.getId(), i++);
			}

			
			private void setColumnValue(PreparedStatement statement, FormColumn formColumn) {
				// The value is looked up by the column's name, while the SQL text uses its column
				// name.
				Map<String, FormValue> valueMap = note.getValues();
				FormValue fv = valueMap.get(formColumn.getName());
				
				String theValue = getValue(fv);
				
				// Overlong values are cut to the column's maximum, e.g. a maximum of 5 turns
				// 'ABCDEFG' into 'ABCDE'.
				if(theValue != null && theValue.length() > formColumn.getMaximumStringSize()) {
					theValue = theValue.substring(0,formColumn.getMaximumStringSize());
				}
				setValue(statement, theValue, formColumn.getDataTypeAsInt());
			}

		
		
			// Returns null when there is no value or the value array is empty, the single code
			// when there is one, and every code followed by '|' when there are several, e.g. codes
			// A and B give 'A|B|'.
			private String getValue(FormValue fv) {
				String theValue = null;
				if (fv != null) {
					if (fv.getValueArray().length == 1) {
						theValue = fv.getValue().getCode();
					} else if (fv.getValueArray().length > 1) {
						theValue = "";
						for (ValueData s : fv.getValueArray()) {
							theValue += ValueData.getCode(s) + "|";
						}
					}
				}
				return theValue;
			}
		
			// Picks the setter from the column's numeric type. Every branch, including the null
			// branch, uses exactly one placeholder, so the index stays aligned. Null or empty
			// values are bound as SQL NULL of type VARCHAR whatever the column type. A non-numeric
			// value in an integer column throws NumberFormatException from parseInt, which is not
			// wrapped.
			private void setValue(PreparedStatement statement, String theValue, int fieldType) {
				if(!StringUtils.isEmpty(theValue)) {
					switch (fieldType) {
					
					case FormField.LONG: //integer
						Integer theInt = Integer.parseInt(theValue);
						JDBCHelper.setInt(statement,theInt, i++);
						break;
					case FormField.DOUBLE: // number
						JDBCHelper.setFloat(statement,theValue, i++);
						break;
					case FormField.DATE: // date
						// Date values are parsed with the dd/MM/yyyy pattern and bound through the
						// milliseconds overload.
						Date datetime = parseWithDateFormat(theValue);
						JDBCHelper.setDate(statement, datetime.getTime(), i++);
						break;
					case FormField.TIME: // time
						// Time values are parsed with HH:mm only, so the resulting Date lies on
						// the epoch day in the default time zone.
						datetime = parseWithTimeFormat(theValue);
						JDBCHelper.setDate(statement, datetime, i++);
						break;
					default:
						JDBCHelper.setString(statement,theValue, i++);
						break;
					}
				} else {
					JDBCHelper.setNull(statement, i++, Types.VARCHAR);
				}
			}
		};
	}
	
	/**
	 * Logs a parse failure and rethrows it as ExportException with the offending text;
	 * SimpleDateFormat is lenient by default, so out-of-range fields may roll over instead of
	 * failing.
	 */
	private Date parseWithDateFormat(String theValue) {
		Date date = null;
		try {            
			date = dateFmt.parse(theValue);
        }catch(ParseException e){
        	log.error("exception in parsing for date '" + theValue + "'", e);	
        	throw new ExportException("exception in parsing for date '" + theValue + "'", e);
        }
        
        return date;
	}
	
	 
	/**
	 * Same handling as the date parser, with the HH:mm pattern.
	 */
	private Date parseWithTimeFormat(String theValue) {
		Date date = null;
		try {            
			date = timeFmt.parse(theValue);
        }catch(ParseException e){
        	log.error("exception in parsing for datetime '" + theValue + "'", e);
        	throw new ExportException("exception in parsing for datetime '" + theValue + "'", e);
        }
        
        return date;
	}
	
	
	/**
	 * Counts the rows with the note's id; the count is returned through the caller's result
	 * handler.
	 */
	private synchronized void createStatementForRecordExistVerification() {
		if (statementForRecordExistVerification == null) {
			StringBuilder stmt = new StringBuilder("Select count(*) from ");
			stmt.append(JDBCHelper.quote(tableName)).append(" ");
			stmt.append("where id = ?");
			statementForRecordExistVerification = stmt.toString();
		}
		
	}
	

	private boolean isDuplicateColumnName(FormColumn column) {
		if(columnNameMatchesWithStaticFields(column))
			return true;
		
		return columnNameMatchesWithdynamicFields(column);
	}

	/**
	 * Compares names ignoring case, so 'ID' or 'Guid' can never be added as dynamic columns.
	 */
	private boolean columnNameMatchesWithStaticFields(FormColumn column) {
		String name = column.getColumnName();
			for (FormColumn colm : staticColumns) {
				if(colm.getColumnName().equalsIgnoreCase(name)) 
					return true;
			}
		return false;
	}

	@SuppressWarnings("unlikely-arg-type")
	private boolean columnNameMatchesWithdynamicFields(FormColumn column) {
		// Uses FormColumn's equals and hashCode, unlike the static check, which compares names
		// directly.
		return columns.contains(column);
	}


	/**
	 * This order fixes the order of the leading insert placeholders and must match
	 * setStaticFields.
	 */
	private void setStaticColumns() {
		FormColumn formColumn = new FormColumn("id","INTEGER");
		staticColumns.add(formColumn);
		
		formColumn = new FormColumn("guid","VARCHAR(100)");
		staticColumns.add(formColumn);
		
		formColumn = new FormColumn("patient_id","INTEGER");
		staticColumns.add(formColumn);
		
		formColumn = new FormColumn("create_date","DATETIME");
		staticColumns.add(formColumn);
		
		formColumn = new FormColumn("modified_date","DATETIME");
		staticColumns.add(formColumn);	
	}

	/**
	 * Fixed fields come first, then dynamic ones, each with one '?'; e.g. with one dynamic column
	 * x and default quotes: insert into [t] ([id], [guid], [patient_id], [create_date],
	 * [modified_date], [x]) values( ?, ?, ?, ?, ?, ?).
	 */
	private synchronized void createStatementForInsert() {
		if (statementForInsert == null) {
			StringBuilder stmt = new StringBuilder("insert into "+ JDBCHelper.quote(tableName) +" (");
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			
			appendStaticFieldForInsert(fields, values);
			appenedFields(fields, values);
			stmt.append(fields).append(") ");
			stmt.append("values( ");
			stmt.append(values);
			stmt.append(")");
			statementForInsert = stmt.toString();
		}
	}

	
	/**
	 * Produces e.g. 'update [t] set modified_date = ?, [x] = ?, [y] = ? where id = ?'; only
	 * modified_date among the fixed columns changes, and the where placeholder comes last to match
	 * setWhereClause.
	 */
	private synchronized void createStatementForUpdate() {
		if (statementForUpdate == null) {
			StringBuffer stmt = new StringBuffer("update "+ JDBCHelper.quote(tableName) +" set ");
			appendStaticFieldsForUpdate(stmt);
			appendDynamicFieldsForUpdate(stmt);
			appendWhereClauseForUpdate(stmt);
			statementForUpdate = stmt.toString();
		}
	}

	
	/**
	 * Single id placeholder, bound by getPreparedSetHandlerForDelete.
	 */
	private synchronized void createStatementForDelete() {
		if (statementForDelete == null) {
			StringBuilder stmt = new StringBuilder("delete from ").append(JDBCHelper.quote(tableName)).append(" where ");
			stmt.append("id = ?");
			statementForDelete = stmt.toString();
		}
	}
	
	private void appendStaticFieldsForUpdate(StringBuffer stmt) {
		stmt.append("modified_date = ?");
		if (!columns.isEmpty())
			stmt.append(", ");
	}

	/**
	 * Names are quoted here without sanitiseSQLFieldName, unlike in the insert text.
	 */
	private void appendDynamicFieldsForUpdate(StringBuffer stmt) {	
		for (Iterator<FormColumn> iterator = columns.iterator(); iterator.hasNext();) {
			FormColumn formColumn = iterator.next();
			stmt.append(JDBCHelper.quote(formColumn.getColumnName())).append(" = ?");
			if(iterator.hasNext())
				stmt.append(", ");
		}
	}

	private void appendWhereClauseForUpdate(StringBuffer stmt) {
		stmt.append(" where id = ?");
	}
	
	

	private void appendStaticFieldForInsert(StringBuffer fields, StringBuffer values) {
		for (FormColumn formColumn : staticColumns) {
			// A separator is added only once something has been written, so the first field gets
			// no leading comma.
			if(fields.length() > 0 && values.length() > 0) {
				fields.append(", ");
				values.append(", ");
	 		}
			fields.append(JDBCHelper.quote(sanitiseSQLFieldName(formColumn.getColumnName())));
			values.append("?");
		}
		
	}

	private void appenedFields(StringBuffer fields, StringBuffer values) {
		for (FormColumn column : columns) {
			// The lists already hold the fixed fields, so a comma always goes before the first
			// dynamic field.
			if(fields.length() > 0 && values.length() > 0) {
				fields.append(", ");
				values.append(", ");
	 		}
			fields.append(JDBCHelper.quote(sanitiseSQLFieldName(column.getColumnName())));
			values.append("?");
		}
		
	}
	
	
	/**
	 * Replace any spaces [' '] with underscore, lower-case and trim the name, and prefix it
	 * with an underscore if it starts with a digit.
	 */
	String sanitiseSQLFieldName(String fieldName) {
		// e.g. 'Field 1' becomes 'field_1' and '2nd Value' becomes '_2nd_value'.
		String s = fieldName.replace(' ', '_').toLowerCase().trim();

		// The length test keeps charAt from failing on an empty name.
		if (s.length() > 0 && Character.isDigit(s.charAt(0))) {
			s = "_" + s;
		}
		return s;
	}

	private synchronized void createCreateTableStatement() {
		if (createTableStatement == null) {
			// Column names go in unsanitised with the configured quotes; with defaults: create
			// table [t] ([id] INTEGER, ..., [modified_date] DATETIME, [x] type).
			StringBuffer stmt = new StringBuffer("create table "+ JDBCHelper.getOpenQuote() + tableName+JDBCHelper.getCloseQuote()+" (");
			appendStaticColumns(stmt);
			appendColumns(stmt);
			stmt.append(")");
			createTableStatement = stmt.toString();
		}
	}



	private void appendStaticColumns(StringBuffer stmt) {
		// A comma follows the last fixed column only when dynamic columns come after it.
		boolean requireFinalComma = !(columns.isEmpty());
		
		for (int i = 0; i < staticColumns.size(); i++) {
			FormColumn column = staticColumns.get(i);
			stmt.append(JDBCHelper.getOpenQuote()) .append(column.getColumnName()) .append(JDBCHelper.getCloseQuote())
			    .append(" ").append(column.getDataType());
			  if (i < staticColumns.size() - 1 || requireFinalComma)
			    stmt.append(",").append(" ");
		}
	}
	

	private void appendColumns(StringBuffer stmt) {
		for (Iterator<FormColumn> iterator = columns.iterator(); iterator.hasNext();) {
			FormColumn column = iterator.next();
			stmt.append(JDBCHelper.getOpenQuote()) .append(column.getColumnName()) .append(JDBCHelper.getCloseQuote())
			    .append(" ").append(column.getDataType());
			
			// Commas go only between dynamic columns, never after the last.
			if (iterator.hasNext())
			    stmt.append(",").append(" ");
		}
	}


}
