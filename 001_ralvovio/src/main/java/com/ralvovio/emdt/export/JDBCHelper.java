/*
 * Wraps JDBC calls for the export: it opens connections to the export and application databases,
 * runs plain and prepared statements, and sets typed parameters. Every SQLException is logged and
 * turned into an ExportException, which these methods throw without declaring it. Prepared
 * operations follow one pattern: create the statement, pass it to a PreparedSetHandler to bind
 * parameters, execute it, and close it in a finally block. Close helpers only log failures, so
 * cleanup never hides the first error. Identifier quotes and the maximum row size are static state
 * shared by all callers.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to assist dealing with JDBC
 */
public class JDBCHelper {

	/**
	 * Read once when the class loads; '[' and ']' apply when the properties lack openquote or
	 * closequote, and later property changes do not reach quote or getOpenQuote.
	 */
	private static String openQuote = WebApp.properties.getProperty("openquote", "[");
	private static String closeQuote = WebApp.properties.getProperty("closequote", "]");

  private static final Logger log = LoggerFactory.getLogger(JDBCHelper.class);

	/**
	 * Stays 0 until getConnection succeeds; after that it holds what the most recently opened
	 * export connection's metadata reported, where JDBC uses 0 for no limit or unknown.
	 */
	private static int databaseMaxRowSize = 0;
  
  /**
   * Utility method to connect to the export database with the connection properties.
   * @param connectionProperties properties needed for database connection
   * @return database connection
   * @throws ExportException if there is a problem establishing a database connection
   */
  public static Connection getConnection (Properties connectionProperties) {
    Connection con = null;
    try {
      // Loads the driver named by emdt.export.dbClass; any failure, including a missing property,
      // is wrapped as ExportException.
      Class.forName(connectionProperties.getProperty("emdt.export.dbClass"));
    } catch (Exception e) {
      log.error("Unable to load connection class ", e);
      throw new ExportException ("Unable to load database driver for reporting export ", e);    }

    try {
      con = DriverManager.getConnection(
        connectionProperties.getProperty("emdt.export.dbUrl"),
        connectionProperties.getProperty("emdt.export.dbUserID"),
        connectionProperties.getProperty("emdt.export.dbPassword"));
      log.info("Opened connection to "+
        connectionProperties.getProperty("emdt.export.dbUrl")+
        " as "+
          connectionProperties.getProperty("emdt.export.dbUserID"));

			 // Side effect: overwrites the shared row-size limit read by getDatabaseMaxRowSize on
			 // every successful export connection.
			 databaseMaxRowSize = con.getMetaData().getMaxRowSize();

    } catch (SQLException e) {
      log.error("unable to create connection to the export database ", e);
      throw new ExportException ("unable to create connection to the export database ", e);
    }
    
    return con;
  }

	/**
	 * This method is used for query to the EMDT database 
	 * @param connectionProperties
	 * @return
	 */
	public static Connection getConnectionToEMDTdb (Properties connectionProperties) {
		Connection con = null;
		try {
			// Uses the hibernate.connection.* properties; only ClassNotFoundException is wrapped
			// here, and this path never updates the row-size limit.
			Class.forName(connectionProperties.getProperty("hibernate.connection.driver_class"));
		} catch (ClassNotFoundException e) {
			log.error("unable to load connection class ", e);
			throw new ExportException ("unable to load connection class ", e);
		}

		try {
			con = DriverManager.getConnection(
					connectionProperties.getProperty("hibernate.connection.url"),
					connectionProperties.getProperty("hibernate.connection.username"),
					connectionProperties.getProperty("hibernate.connection.password"));
		} catch (SQLException e) {
			log.error("unable to create connection to the export database ", e);
			throw new ExportException ("unable to create connection to the export database ", e);
		}

		return con;
	}

	/**
	 * Standardise dispose of the connection
	 * @param con database connection
	 */
	static void closeConnection(Connection con) {
		// A null connection is ignored, so callers can close in finally even when opening failed.
		if (null != con) {
			try {
				con.close();
			} catch (SQLException e) {
        log.warn("Error ", e);
			}
		}
	}

  /**
   * Execute the <code>query</code> using the <code>con</code>. Each row returned will
   * be passed to the <code>handler</code>. Note, the ResultSet is closed
   * by this method
   */
  public static void executeQuery(String query, Connection con, ResultSetHandler<?> handler) {
  	// Created before the try, so a creation failure propagates as ExportException without reaching
  	// the finally block.
  	Statement statement = createStatement(con);
  	ResultSet rs = null;
  	try {
  		rs = statement.executeQuery(query);
  		while (rs.next()) {
  			handler.handle(rs);
  		}
  	} catch (SQLException e) {
  		log.error("unable to execute the query '"+query+"'", e);
  		throw new ExportException ("unable to execute the query ", e);
  	} finally {
  		// The statement is closed before its ResultSet; JDBC closes a ResultSet together with its
  		// statement, and closing an already closed ResultSet has no effect.
  		closeStatement(statement);
  		closeResultSet(rs);
  	} 
  }
 
  /**
   * Execute the update query
   */
  public static int executeUpdate(String query, Connection con) {
  	// The -1 starting value is never returned, because a failure throws; the result is the
  	// driver's row count.
  	Statement statement = createStatement(con);
  	int i = -1;
  	try {
  		i = statement.executeUpdate(query);
  	} catch (SQLException e) {
  		log.error("unable to execute update query  '"+query+"'", e);
  		throw new ExportException ("unable to execute update query ", e);
  	} finally {
  	  closeStatement(statement);
  	}
  	return i;
  }

  

  /**
   * Closes the statement, if there is one, logging a failure as a warning; DefaultExportService
   * uses it too.
   */
  static void closeStatement(Statement statement) {
  	if(statement != null)
  		try {
  			statement.close();
  		} catch (SQLException e) {
  			log.warn("unable to close the statement ", e);
  		}
    
  }

  
  /**
   * Close resultSet - logging any errors
   * @param rs ResultSet to close
   */
  private static void closeResultSet(ResultSet rs) {
    if(rs != null)
      try {
        rs.close();
      } catch (SQLException e) {
        log.warn("unable to close the resultset", e);
      }
    
  }

  /**
   * Create database statement from the connection provided
   * @param con connection to create statement from
   * @return connection statement
   */
  private static Statement createStatement(Connection con) {
  	Statement statement = null;
  	try {
  		statement = con.createStatement();
  	} catch (SQLException e) {
  		log.error("unable to create the statement ", e);
  		throw new ExportException ("unable to create the statement ", e);
  	} 
  	return statement;
  }
 
  
  /**
   * Get int value from ResultSet and convert any exceptions
   * @param rs 
   * @param position id of the value
   * @return int
   */
  static int getInt(ResultSet rs, int position) {
  	int i = -1;
  	try {
  		// SQL NULL reads as 0, as ResultSet.getInt defines; -1 is never returned, because failures
  		// throw.
  		i = rs.getInt(position);
  	} catch (SQLException e) {
  		log.error("unable to getInt from resultSet ", e);
  		throw new ExportException("unable to getInt from resultSet ", e);
  	}
  	return i;
  }

  private static PreparedStatement createPreparedStatement(Connection con, String query) {
	  PreparedStatement preparedStatement = null;
	  try {
	  	preparedStatement = con.prepareStatement(query);
	  } catch (SQLException e) {
	  	log.error("unable to create prepared statement ", e);
	  	throw new ExportException("unable to create prepared statement ", e);
	  }
	  return preparedStatement;
  }


	/**
	 * Executes the statement as an update, with its parameters set by the handler
	 * @param con
	 * @param statement
	 * @param handler
	 */
	public static void executeUpdate(Connection con, String statement, PreparedSetHandler handler) {
		// There is no catch: ExportException from creation, binding or execution reaches the
		// caller, and finally still closes the statement if one was created.
		PreparedStatement stmt = null;
		try {
			stmt = createPreparedStatement(con, statement); 
			handler.set(stmt); 
			executeUpdate(stmt);
		} finally {
			if (stmt != null){
				closePreparedStatement(stmt); 
			}
		}
	}



	/**
	 * General helper method to execute a query in conjunction with a callback which will be called
	 * with each ResultSet returned from the query. The ResultSet will be closed by this method.
	 * @param con connection to execute query against
	 * @param statement Query to execute
	 * @param handler PreparedStatementHandler to be passed the PreparedStatement created from the <code>statement</code>
	 * @param resultSetHandler ResultSetHandler to be called for each row returned as a result of the <code>statement</code>
	 */
	public static void executeQuery(Connection con,
																	String statement,
																	PreparedSetHandler handler,
																	ResultSetHandler<?> resultSetHandler ) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = createPreparedStatement(con, statement);
			// Parameters must be bound before executeQuery runs, so the handler is called first.
			handler.set(stmt);
			rs = stmt.executeQuery();
			while (rs.next()) {
				resultSetHandler.handle(rs);
			}
		} catch (SQLException e) {
			log.error("unable to execute query ", e);
			throw new ExportException("unable to add batch to the prepared statement ", e);
		} finally {
			if (stmt != null){
				closePreparedStatement(stmt);
			}
			// A ResultSet left null by an earlier failure is skipped by closeResultSet.
			closeResultSet(rs);
		}
	}


	/**
	 * General helper method to execute a query in a batch
	 * @param con connection to execute query against
	 * @param statement Query to execute
	 * @param handler PreparedStatementHandler to be passed the PreparedStatement created from the <code>statement</code>
	 */
	static void executeBatch(Connection con, String statement, PreparedSetHandler handler) {
		PreparedStatement stmt = null;
		try {
			stmt = createPreparedStatement(con, statement);
			handler.set(stmt);
			// Only rows the handler queued with addPreparedStatementBatch are sent; the handler
			// binds and adds each row.
			executeBatch(stmt);
		} finally {
			if (stmt != null){
				closePreparedStatement(stmt);
			}
		}
	}

	
	
	
  private static void closePreparedStatement(
      PreparedStatement preparedStatement) {
  	try {
  		// Callers pass only non-null statements; a close failure is logged and not rethrown.
  		preparedStatement.close();
  	} catch (SQLException e) {
  		log.warn("unable to close prepared statement ",e);
  	}
  }

	
	
	
	
	
  
  /**
  * Executes the update on the prepared statement
  * @param stmt
  */
 private static void executeUpdate(PreparedStatement stmt) {	
		try { 
			stmt.executeUpdate();	
		} catch (SQLException e) {
			log.error("unable to execute update on prepared statement: "+stmt, e);
			// The SQLException itself is wrapped, so its state, code and message reach the
			// caller.
			throw new ExportException ("unable to execute update on prepared statement ", e);
		}
  }

	/**
	 * Executes the batch update on the prepared statement
	 * @param stmt
	 */
	private static void executeBatch(PreparedStatement stmt) {
		try {
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error("unable to execute batch on prepared statement: "+stmt, e);
			// The message carries the SQLException's text, since only its cause is attached.
			throw new ExportException ("unable to execute batch on prepared statement "+e, e.getCause());
		}
	}

  /**
   * Null passes through as null; otherwise the milliseconds are copied into a java.sql.Date.
   */
  private static Date date2SqlDate(java.util.Date datetime) {
  	if(datetime == null)
  		return null;
  	
  	return new Date(datetime.getTime());
  }

	
  /**
   * Overload for Date values such as the note's creation and modified dates and parsed time
   * values.
   */
  public static void setDate(PreparedStatement preparedStatement, java.util.Date date, int index) {
  	try {
  		Date sqlDate = date2SqlDate(date);
						preparedStatement.setDate(index, sqlDate);
					} catch (SQLException e) {
						log.error("unable to convert util date to sql date '"+date.toString()+"'", e);
						throw new ExportException("unable to convert util date to sql date '"+date.toString()+"'", e);
					}
  	
  }
  
  static void setFloat(PreparedStatement preparedStatement,String value, int index) {
  	try {
  		// Float.parseFloat throws NumberFormatException on non-numeric text, which is not caught
  		// here; only the driver's SQLException is wrapped.
  		preparedStatement.setFloat(index, Float.parseFloat(value));
  	} catch (SQLException e) {
  		log.error("problem parsing float value '"+value+"'", e);
  		throw new ExportException("problem parsing float value '"+value+"'", e);
  	}
  }

  
  
  /**
   * @param preparedStatement
   * @param time
   * @param index
   */
  public static void setDate(PreparedStatement preparedStatement, long time, int index) {
  	try {
  		// Overload for date columns, taking the milliseconds of a Date already parsed.
  		Date sqlDate = new Date(time);
  		preparedStatement.setDate(index, sqlDate);
  	} catch (SQLException e) {
  		log.error("unable to convert util date to sql date '"+time+"'", e);
  		throw new ExportException("unable to convert util date to sql date '"+time+"'", e);
  	}
  }
	
  static void setNull(PreparedStatement statement, int index, int dataType) {
  	try {
			// FormTable passes Types.VARCHAR for every empty value, whatever the column type.
			statement.setNull(index, dataType);
		} catch (SQLException e) {
			log.error("unable to set null on prepared statement ", e);
			throw new ExportException("unable to set null on prepared statement ", e); 
		}
  	
  }
  
  
  static void setString(PreparedStatement preparedStatement, String string, int index) {
  	try {
			preparedStatement.setString(index, string);
		} catch (SQLException e) {
			log.error("unable to setString in prepared statement ", e); 
			throw new ExportException("unable to setString in prepared statement ", e);
		} 
  }

	/**
	 * @param preparedStatement
	 * @param id
	 * @param index
	 */
	static void setInt(PreparedStatement preparedStatement, Integer id, int index) {
		try { 
			// The Integer is unboxed, so a null id throws NullPointerException before the driver
			// is reached.
			preparedStatement.setInt(index, id);
		} catch (SQLException e) {
			log.error("unable to set int to prepared statement ", e); 
			throw new ExportException("unable to set int to prepared statement ", e);
		}
	}

  static void addPreparedStatementBatch(
      PreparedStatement preparedStatement) {
  	try {
			// Queues the currently bound parameters as one row for a later executeBatch.
			preparedStatement.addBatch();
		} catch (SQLException e) {
			log.error("unable to add batch to the prepared statement ", e); 
			throw new ExportException("unable to add batch to the prepared statement ", e);
		} 
  }

	
	public static String getOpenQuote(HttpServletRequest request) {
		// Read from the session's EMDTApplication properties on every call, with no default,
		// unlike the static quotes; a session without the 'emdt' attribute throws
		// NullPointerException.
		return ((EMDTApplication)request.getSession().getAttribute("emdt")).getProperties().getProperty("openquote");
	}
	
	public static String getCloseQuote(HttpServletRequest request) {
		return ((EMDTApplication)request.getSession().getAttribute("emdt")).getProperties().getProperty("closequote");
	}
	
	public static String getOpenQuote() {
		return openQuote;
	}
	
	public static String getCloseQuote() {
		return closeQuote;
	}
	
	/**
	 * Puts the name between the configured quote strings unchanged; with the defaults 'id' becomes
	 * '[id]'.
	 */
	public static String quote(String sqlIdentifierName) {
		return openQuote + sqlIdentifierName + closeQuote;
	}

	public static int getDatabaseMaxRowSize () {
		// Returns 0 until an export connection has been opened, then the latest connection's
		// value.
		return databaseMaxRowSize;
	}

}
