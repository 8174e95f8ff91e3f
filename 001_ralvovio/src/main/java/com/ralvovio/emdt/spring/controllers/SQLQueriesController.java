/*
 * Gives administrators an SQL console over a separate reporting database. They can run SQL text
 * entered in the page, download the last result as CSV, save queries to a text file and browse
 * table and column names. Both handlers share one JDBC connection kept in the session under
 * "ReportingExportDBConnection"; formBackingObject opens it, or reopens it when it no longer
 * answers a probe, and the JSON column lookup only reuses it. Connection settings are read from
 * the application properties into the controller's fields, and they must be loaded before a
 * connection is opened from them. Saved queries live in a single file as [[[ ... ]]] blocks
 * appended one after another.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SQLQueriesController {
    private static final Logger log = LoggerFactory.getLogger(SQLQueriesController.class);
    /**
     * Filled by getReportingDBConnectionProperties and read by getReportingDBConnection; they are
     * held on the controller instance rather than per request.
     */
    private String driverClass;
	private String dbUrl;
	private String dbUserID;
	private String dbPassword;

    @RequestMapping(value={"/emdt/fetchColumnQueries.form"},method={RequestMethod.GET,RequestMethod.POST}, produces="application/json")
	protected @ResponseBody Map<String,Object> jsonObject(HttpServletRequest request) throws Exception {
        Map<String,Object> modelMap = new HashMap<String,Object>();
        if (!((com.ralvovio.webapp.WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")){
            throw new org.springframework.security.access.AccessDeniedException("Privilege violation: user does not have appropriate role");
        }
        String tableName = request.getParameter("tableName");
        Connection conn = (Connection)request.getSession().getAttribute("ReportingExportDBConnection");
        final List<String> columnNamesByTableList = conn == null ? new ArrayList<String>() : getColumnNamesByTable(conn,tableName);
        modelMap.put("columnNamesByTableList", columnNamesByTableList);
        modelMap.put("columnNamesByTableListSize", columnNamesByTableList.size());
        return modelMap;
    }
    
	@RequestMapping(value = {"/emdt/sqlqueries.form"}, method = {RequestMethod.GET, RequestMethod.POST})
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception{
	    log.debug("Entered SQLQueriesController ");
		if (!((com.ralvovio.webapp.WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")){
			throw new org.springframework.security.access.AccessDeniedException("Privilege violation: user does not have appropriate role");
		}
		HttpSession session = request.getSession();
        EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt");
        String filelocation = emdt.getProperties().getProperty("emdt.sqlquery.saved.location");

        Connection conn = null;
        if (session.getAttribute("ReportingExportDBConnection") != null) {
            conn = (Connection)session.getAttribute("ReportingExportDBConnection");
        }
        // A stored connection is reused only if it still answers the SELECT 1 probe; otherwise the
        // settings are read again and a fresh connection replaces it in the session.
        if (conn == null || !isDbConnected(conn)){
            // Both setup failures return the page with only an errors message, skipping the action
            // handling and the saved-query and table lists.
            if (!getReportingDBConnectionProperties(emdt.getProperties())) {
                String errors = "Setup error: the reporting database settings appear to be missing in webapp.properties. Please check your settings and try again.";
                modelMap.put("errors", errors);
                return "sqlqueries";
            }
            conn = getReportingDBConnection();
            if (conn == null || conn.isClosed()){
                String errors = "Unable to open a connection to the reporting database.";
                modelMap.put("errors", errors);
                return "sqlqueries";
            }
            session.setAttribute("ReportingExportDBConnection", conn);
        }
        String queryToExecute = request.getParameter("queryToExecute");
        modelMap.put("queryToExecute", queryToExecute);
        String actionRequired = request.getParameter("actionRequired");
        log.debug("Action required "+actionRequired);
        // csvResult downloads again the rows kept in the session by the most recent executeQuery
        // action rather than running the query again; the response is written directly, hence the
        // null view.
        if("csvResult".equals(actionRequired)){
            Object[] results = (Object[]) session.getAttribute("sqlQueryResults");
            modelMap.put("results", results);
            modelMap.put("filename", "sqlResults.csv");
            com.ralvovio.emdt.spring.views.CSVView.downloadCSV(modelMap,response);
            return null;
        }else if ("executeQuery".equals(actionRequired)){
            try {
                // On success the rows are kept in the session for a later csvResult; on an SQL
                // error the message is shown in the page and the previously stored rows stay.
                Object[] results = executeQuery(conn, queryToExecute);
                session.setAttribute("sqlQueryResults",results);
                modelMap.put("results",results);
            } catch (SQLException e) {
                modelMap.put("errors", e.getMessage());
            }
        } else if ("saveQuery".equals(actionRequired)) {
            try {
                // saveQuery reports failure only through UncheckedIOException, which becomes a
                // generic message here.
                saveQuery(queryToExecute, filelocation);
                request.setAttribute("successMsg","Query Saved Successfully.");
            } catch (java.io.UncheckedIOException e) {
                modelMap.put("errors", "Unable to save query.");
            }
        }
        // The saved-query and table lists are rebuilt on every request that reaches this point,
        // whatever the action was.
        List<String> savedQueries = getSavedQueries(filelocation);
        modelMap.put("savedQueryList", savedQueries);
        List<String> tableNameList = getTableNames(conn);
        // An empty list also results when the metadata lookup fails, since getTableNames logs the
        // SQLException and does not rethrow it.
        if (tableNameList.isEmpty()) {
            modelMap.put("errors", "No tables were found.");
        }
        modelMap.put("reportingExportTableList", tableNameList);
        log.debug("Exiting form backing object of SQLQueriesController ");
		return "sqlqueries";
	}
	
	/**
	 * Reads the saved-query file back into a list, one entry per [[[ ]]] block. Lines are gathered
	 * until one contains ]]], then all markers are removed and the text is trimmed; for example,
	 * the lines "[[[ SELECT *" and "FROM t ]]]" give "SELECT *\nFROM t". A trailing block with no
	 * closing marker is dropped, and a missing file gives an empty list. Read errors are printed,
	 * and whatever was parsed before them is returned.
	 */
	private List<String> getSavedQueries(String filelocation) {
    	List<String> savedQueryList = new ArrayList<String>();
    	String path = getSavedQueryFile(filelocation);
        File file = new File(path);
        if (file.exists()) {
        	BufferedReader br = null;
        	String sCurrentLine;
        	try {
        		String query = "";
        		br = new BufferedReader(new FileReader(file));
        		// each saved query is wrapped in [[[ ]]] and may span several lines
        		while ((sCurrentLine = br.readLine()) != null) {
        			query = query + sCurrentLine + "\n";
        			if (sCurrentLine.contains("]]]")) {
        				query = query.replace("[[[", "");
        				query = query.replace("]]]", "");
        				savedQueryList.add(query.trim());
        				query = "";
        			}        			
        		}
        	} catch (IOException e) {
        		e.printStackTrace();
        	} finally {
        		try {
        			if (br != null) {
        				br.close();
        			}
        		} catch (IOException ex) {
        			ex.printStackTrace();
        		}
        	}
        }
        return savedQueryList;
    }



    private String getSavedQueryFile(String filelocation) {
    	return filelocation;
    }
    
    
    /**
     * Runs the text as a query and returns an array of rows, each an Object[] of strings: element
     * 0 holds the column names and the rest hold the data, read with getString. A two-row,
     * three-column result gives three arrays of three entries each, and an empty result still
     * yields the header row.
     */
    private Object[] executeQuery(Connection con, String queryToExecute) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>(); 
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        try{
            stmt = con.createStatement();
            rs = stmt.executeQuery(queryToExecute);
            if (rs != null) {
                int numberOfColumns = rs.getMetaData().getColumnCount();
                List<String> columnNameList = new ArrayList<String>();
                for (int i=1;i<=numberOfColumns;i++) {
                    columnNameList.add(rs.getMetaData().getColumnName(i));
                }
                rows.add(columnNameList.toArray());
                while (rs.next()) {
                    List<String> resultRow = new ArrayList<String>();
                    for (int i=1;i<=numberOfColumns;i++) {
                        resultRow.add(rs.getString(i));
                    }
                    rows.add(resultRow.toArray());
                }
            }
        }  catch (java.sql.SQLException e) {
            log.info("error while executing query "+queryToExecute+": "+e);
            throw e;
        } finally {
            // Closing the statement also closes its result set under JDBC, so rs needs no close of
            // its own.
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (java.sql.SQLException e) {
                    log.debug("error closing statement "+e);
                }
            }
        }
        return rows.toArray(new Object[0]);
    }

    private void saveQuery(String queryToExecute, String filelocation) {
        log.debug("save query..");
        // The markers and query are written in one piece, followed by a newline; a query with line
        // breaks spans several file lines, which getSavedQueries reassembles.
        queryToExecute = "[[[ "+queryToExecute+" ]]]";
        log.debug("path: "+filelocation);
        File file = new File(filelocation);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter is opened in append mode, so each save adds a block after the existing
            // ones.
            try (FileWriter fw = new FileWriter(file,true);
                 BufferedWriter bufferedWriter = new BufferedWriter(fw)) {
                bufferedWriter.write(queryToExecute);
                bufferedWriter.newLine();
            }
        } catch (IOException e) {
            log.error("Unable to save query: "+e,e);
            e.printStackTrace();
            // Rethrown unchecked so the caller can tell a failed save from a successful one.
            throw new java.io.UncheckedIOException(e);
        }
        log.debug("saved query.");
    }

    /**
     * Lists tables and views in the connection's current catalog and schema, sorted by name. An
     * SQLException is logged and yields whatever names were read so far, possibly none.
     */
    private List<String> getTableNames(Connection connOutput){
        List<String> tableNameList = new ArrayList<String>();
		try {
			String databaseName = connOutput.getCatalog();
			String dbSchema = connOutput.getSchema();
			DatabaseMetaData dbMetaData = connOutput.getMetaData();
			log.debug("fetching table names");
			try (java.sql.ResultSet rs = dbMetaData.getTables(databaseName,dbSchema,null,new String[] {"TABLE","VIEW"})) {
                while(rs.next())
                {
                    tableNameList.add(rs.getString("TABLE_NAME"));
                }
			}
		} catch (java.sql.SQLException e) {
		    log.info("error while fetching table names " + e);
		}

		Collections.sort(tableNameList);
        return tableNameList;
    }

    /**
     * Returns the table's column names sorted alphabetically, not in table order. The schema is
     * left null, so matching tables in any schema add columns, and the table name is passed as a
     * JDBC pattern in which _ and % act as wildcards. Errors are logged and give a partial or
     * empty list.
     */
    private List<String> getColumnNamesByTable(Connection connOutput,String tableName){
        List<String> columnNameList = new ArrayList<String>();
        log.debug("fetching column names for table "+tableName);
        try
		{
			DatabaseMetaData dbMetaData = connOutput.getMetaData();
	        String dbCatalogue = connOutput.getCatalog();
			try (java.sql.ResultSet rs = dbMetaData.getColumns(dbCatalogue,null,tableName,null)) {
				if(rs != null)
				{
					while (rs.next())
					{
						columnNameList.add(rs.getString("COLUMN_NAME"));
					}
				}
			}
		} catch (java.sql.SQLException e) {
            log.info("error while fetching column names " + e);
		}

		Collections.sort(columnNameList);
        return columnNameList;
    }
    
    /**
     * Loads the driver class and opens a connection from the stored settings; any failure is
     * logged and null is returned, which the caller checks.
     */
    private Connection getReportingDBConnection() {
        	Connection con = null;
    		try{
    			Class.forName(this.driverClass);
    			con = java.sql.DriverManager.getConnection(this.dbUrl,this.dbUserID,this.dbPassword);
    		} catch (java.sql.SQLException e) {
    		    log.error("Error opening database connection: " + e.getMessage());
    		} catch (Exception e) {
			    log.error("Error getting database driver: "+e);
		    }
            return con;
    }

    /**
     * Copies the four reporting-database properties into the fields and returns false when the URL
     * or driver class is empty; user and password may be absent.
     */
    private boolean getReportingDBConnectionProperties(java.util.Properties props){
		this.dbUrl = props.getProperty("emdt.report.dbUrl");
		this.driverClass = props.getProperty("emdt.report.dbClass");
		this.dbUserID = props.getProperty("emdt.report.dbUserID");
		this.dbPassword = props.getProperty("emdt.report.dbPassword");
		if (StringUtils.isEmpty(this.dbUrl) || StringUtils.isEmpty(this.driverClass)) {
		    log.error("Missing props emdt.report.dbUrl or emdt.report.dbClass.");
			return false;
		}
		return true;
    }
    /**
     * Probes the connection with SELECT 1; any SQLException, including one from a closed
     * connection, counts as not connected.
     */
    private static boolean isDbConnected(Connection con) {
        String CHECK_SQL_QUERY = "SELECT 1";
        java.sql.PreparedStatement statement = null;
        boolean isConnected = false;
        try {
            statement = con.prepareStatement(CHECK_SQL_QUERY);
            statement.executeQuery().close();
            isConnected = true;
        } catch (java.sql.SQLException e) {
            log.warn("Reporting database is not connected "+e,e);
            isConnected = false;
        } finally {
            if (statement != null) {
                try {
                    statement.close();
                } catch (java.sql.SQLException e) {
                    log.debug("error closing statement "+e);
                }
            }
        }
        return isConnected;
    }
}
