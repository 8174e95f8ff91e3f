/*
 * Editable named list whose entries come from a database table, read over the JDBC connection
 * behind the current Hibernate session. The table name, key column and display columns are bean
 * properties that must be set before loading. The table name comes from this instance, but the key
 * and display columns come from the list passed in. load fills that list with distinct rows
 * ordered by key, optionally limited to one Category. getData fills it from a plain select. Each
 * entry maps the integer key to the non-null display values joined by spaces.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.export.JDBCHelper;
import com.ralvovio.entities.NamedList;
import com.ralvovio.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseNamedList extends NamedList {

	private String tableName;

	private String keyFieldName;

	private int id;

	/**
	 * Starts empty, so loading before any display field is set gives every key an empty label.
	 */
	private List<String> displayFieldNames = new ArrayList<String>();

	private String sortField;

	private String sortDirection;

	private int autoflag;

	private static final Logger log = LoggerFactory.getLogger(DatabaseNamedList.class);

	public DatabaseNamedList() {
	};

	/**
	 * The int is boxed on return, so this is never null and is 0 until set.
	 */
	public Integer getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}

	public void setKeyFieldName(String keyFieldName) {
		this.keyFieldName = keyFieldName;
	}

	public List<String> getDisplayFieldNames() {
		return displayFieldNames;
	}

	public void setDisplayFieldNames(List<String> displayFieldNames) {
		this.displayFieldNames = displayFieldNames;
	}

	public String getSortField() {
		return this.sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public String getSortDirection() {
		return this.sortDirection;
	}

	public void setSortDirection(String sortDirection) {
		this.sortDirection = sortDirection;
	}

	public int getAutoflag() {
		return this.autoflag;
	}

	public void setAutoflag(int autoflag) {
		this.autoflag = autoflag;
	}

	public DatabaseNamedList(String domain, String name) {
		super(domain, name);
	}

	public boolean isEditable() {
		return true;
	}

	/**
	 * Runs an unordered select on this list's table and adds each row to dnl. dnl is not cleared
	 * first, so entries already in it stay.
	 */
	public List<String[]> getData(DatabaseNamedList dnl) {
		Connection con = HibernateSession.getConnection();

		String closeQuote = JDBCHelper.getCloseQuote();
		String openQuote = JDBCHelper.getOpenQuote();

		try (Statement stmt = con.createStatement()) {
			log.debug("=======About to do the jdbc bit - getData");

			// Only the table name is wrapped in the dialect's quote characters.
			String sql = "select * from " + openQuote + this.getTableName() + closeQuote;
			log.debug("====sql is " + sql);
			ResultSet rs = stmt.executeQuery(sql);

			log.debug("==========Getting from db ");
			while (rs.next()) {
				StringBuffer values = new StringBuffer();
				for (String fieldName : dnl.getDisplayFieldNames()) {
					// Null columns are left out rather than shown as "null": first "Ann", middle
					// null and last "Lee" give "Ann Lee" once the trailing space is trimmed.
					String value = rs.getString(fieldName);
					if (value != null) {
						values.append(value);
						values.append(" ");
					}
				}
				// The key column is read with getInt, so each key is the integer's decimal text,
				// and a SQL NULL key becomes "0".
				dnl.putValue(Integer.toString(rs.getInt(dnl.getKeyFieldName())), values.toString().trim());
			}
		} catch (Exception e) {
			log.error("=========Exception: " + e);
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * Clears dnl first, so afterwards it holds only this table's rows. The rows are distinct
	 * across all columns and ordered by dnl's quoted key column.
	 */
	public DatabaseNamedList load(DatabaseNamedList dnl) {
		Connection con = HibernateSession.getConnection();
		dnl.clear();

		String closeQuote = JDBCHelper.getCloseQuote();
		String openQuote = JDBCHelper.getOpenQuote();
		try (Statement stmt = con.createStatement()) {
			log.debug("=======About to do the jdbc bit");
			String sql = "select distinct * from " + openQuote + this.getTableName() + closeQuote + " order by "
					+ openQuote + dnl.getKeyFieldName() + closeQuote;
			log.debug("====sql is " + sql);
			ResultSet rs = stmt.executeQuery(sql);

			log.debug("==========Getting from db ");
			while (rs.next()) {
				StringBuffer values = new StringBuffer();
				for (String fieldName : dnl.getDisplayFieldNames()) {
					String value = rs.getString(fieldName);
					if (value != null) {
						values.append(value);
						values.append(" ");
					}
				}
				dnl.putValue(Integer.toString(rs.getInt(dnl.getKeyFieldName())), values.toString().trim());
			}
		} catch (Exception e) {
			log.error("=========Exception: " + e);
			throw new RuntimeException(e);
		}

		return dnl;
	}

	public DatabaseNamedList load(DatabaseNamedList dnl, String filterCode) {

		Connection con = HibernateSession.getConnection();
		dnl.clear();

		String closeQuote = JDBCHelper.getCloseQuote();
		String openQuote = JDBCHelper.getOpenQuote();

		try (Statement stmt = con.createStatement()) {
			log.debug("=======About to do the jdbc bit");

			StringBuffer sqlQuery = new StringBuffer();
			sqlQuery.append("select distinct * from " + openQuote + this.getTableName() + closeQuote);
			// A non-empty filterCode limits the rows to one Category, for example "7" gives "
			// where Category=7". Integer.parseInt lets only numbers into the SQL. A non-numeric
			// code throws inside the try, and because dnl was already cleared, it is returned
			// empty.
			if (StringUtils.isNotEmpty(filterCode)) {
				sqlQuery.append(" where Category=" + Integer.parseInt(filterCode));
			}
			sqlQuery.append(" order by " + openQuote + dnl.getKeyFieldName() + closeQuote);

			log.debug("====sql is " + sqlQuery.toString());
			ResultSet rs = stmt.executeQuery(sqlQuery.toString());

			log.debug("==========Getting from db ");
			while (rs.next()) {
				StringBuffer values = new StringBuffer();
				for (String fieldName : dnl.getDisplayFieldNames()) {
					String value = rs.getString(fieldName);
					if (value != null) {
						values.append(value);
						values.append(" ");
					}
				}
				dnl.putValue(Integer.toString(rs.getInt(dnl.getKeyFieldName())), values.toString().trim());
			}
		} catch (Exception e) {
			log.error("=========Exception: " + e);
		}
		return dnl;
	}

	/**
	 * The id, sort settings and autoflag are not included in this text.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(" tableName::" + tableName);
		sb.append(" keyFieldName::" + keyFieldName);
		sb.append(" displayFieldNames::" + displayFieldNames);
		sb.append(" domain::" + this.getDomain());
		return sb.toString();
	}
}
