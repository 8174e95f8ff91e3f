/*
 * Form bean for editing a database-backed named list (a DatabaseNamedList read from its own
 * table): the list and its domain and name, the table's key column, the column names and values
 * of the row being added or edited, the add/edit mode, the search column and value of the filter,
 * the SQL last used to load the rows, and the prgRedirect flag.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.NamedList;
import com.ralvovio.webapp.DatabaseNamedList;

import java.io.Serializable;
import java.util.List;

public class DBListForm implements Serializable
{
	private static final long serialVersionUID = 3502214968710461953L;

	private String domain;
	private String name;
	/**
	 * The list being edited; for a database list this is a DatabaseNamedList, which callers cast
	 * it back to.
	 */
	private NamedList namedList;
	private DatabaseNamedList databaseNamedLists;
	private String keyFieldName;
	private List<String> columnNames;
	private List<String> columnValues;
	/**
	 * "edit" when an existing row is being changed, anything else when a row is being added.
	 */
	private String mode;
	private String columnName;
	private String srchValue;
	private String query;
	private boolean prgRedirect = false;

	public String getDomain() { return domain; }
	public void setDomain(String domain) { this.domain = domain; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public NamedList getNamedList() { return namedList; }
	public void setNamedList(NamedList namedList) { this.namedList = namedList; }

	public DatabaseNamedList getDatabaseNamedLists() { return databaseNamedLists; }
	public void setDatabaseNamedLists(DatabaseNamedList databaseNamedLists) { this.databaseNamedLists = databaseNamedLists; }

	public String getKeyFieldName() { return keyFieldName; }
	public void setKeyFieldName(String keyFieldName) { this.keyFieldName = keyFieldName; }

	public List<String> getColumnNames() { return columnNames; }
	public void setColumnNames(List<String> columnNames) { this.columnNames = columnNames; }

	public List<String> getColumnValues() { return columnValues; }
	public void setColumnValues(List<String> columnValues) { this.columnValues = columnValues; }

	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }

	public String getColumnName() { return columnName; }
	public void setColumnName(String columnName) { this.columnName = columnName; }

	public String getSrchValue() { return srchValue; }
	public void setSrchValue(String srchValue) { this.srchValue = srchValue; }

	public String getQuery() { return query; }
	public void setQuery(String query) { this.query = query; }

	public boolean isPrgRedirect() { return prgRedirect; }
	public void setPrgRedirect(boolean prgRedirect) { this.prgRedirect = prgRedirect; }
}
