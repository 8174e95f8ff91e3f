/*
 * Base of the services that copy entities into the reporting (export) database over plain JDBC.
 * It holds the connection settings (emdt.export.dbClass, dbUrl, dbUserID, dbPassword) and runs
 * every public operation the same way: open a connection to the export database, make sure the
 * subclass's tables exist, hand over to the subclass hook (export or deleteFromExportDB), and
 * close the connection again. While an operation runs, the subclass finds the open connection in
 * the field connection and, for single-entity saves, the entity in the field t. The helpers here
 * cover what the subclasses share: table existence checks and creation, row counts and deletes.
 * All JDBC failures surface as the unchecked ExportException.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.webapp.WebApp;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractExportService<T> implements EDMTExportService<T> {

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * The connection to the export database; open only while a public operation runs.
     */
    protected Connection connection;

    /**
     * The entity being saved by the current saveOrUpdate(T) call.
     */
    protected T t;

    private Properties connectionProperties;

    protected AbstractExportService(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    /**
     * Replaces the connection settings used from the next operation on.
     */
    public void setConnectionProperties(Properties connectionProperties) {
        this.connectionProperties = connectionProperties;
    }

    /**
     * Creates the tables this service writes to when they are missing; runs before every save.
     */
    protected abstract void createTablesIfDoesNotExist();

    /**
     * Writes one entity (insert or update). Services that only delete do not override it.
     */
    protected void export(T entity) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not export records");
    }

    /**
     * Writes a list of entities; by default each in turn through export(T), with t set to it.
     */
    protected void export(List<T> list) {
        for (T entity : list) {
            t = entity;
            export(entity);
        }
    }

    /**
     * Removes one entity's rows. Services that do not delete do not override it.
     */
    protected void deleteFromExportDB(T entity) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " does not delete records");
    }

    /**
     * Removes the rows of a list of entities; by default each in turn through deleteFromExportDB(T).
     */
    protected void deleteFromExportDB(List<T> list) {
        for (T entity : list) {
            deleteFromExportDB(entity);
        }
    }

    @Override
    public synchronized void saveOrUpdate(T t) {
        this.t = t;
        openConnection();
        try {
            createTablesIfDoesNotExist();
            export(t);
        } finally {
            closeConnection();
        }
    }

    @Override
    public synchronized void saveOrUpdate(List<T> list) {
        openConnection();
        try {
            createTablesIfDoesNotExist();
            export(list);
        } finally {
            closeConnection();
        }
    }

    @Override
    public synchronized void delete(List<T> listToDelete) {
        openConnection();
        try {
            deleteFromExportDB(listToDelete);
        } finally {
            closeConnection();
        }
    }

    /**
     * Runs the given delete statement; returns the number of rows deleted.
     */
    protected int delete(String query) {
        return JDBCHelper.executeUpdate(query, connection);
    }

    /**
     * True when the count query (select count(*) ...) finds at least one row.
     */
    protected boolean entityExist(String query) {
        return getRowCount(query) > 0;
    }

    /**
     * Runs a count query and returns the value of its first column; 0 when it returns no row.
     */
    protected int getRowCount(String query) {
        ResultSetHandler<Integer> handler = getResultSetHandlerForRowCount();
        JDBCHelper.executeQuery(query, connection, handler);
        return handler.getResult();
    }

    /**
     * A handler that keeps the first column of the (last) row as an Integer, starting at 0.
     */
    protected ResultSetHandler<Integer> getResultSetHandlerForRowCount() {
        return new ResultSetHandler<Integer>() {
            private int count = 0;

            @Override
            public void handle(ResultSet rs) {
                count = JDBCHelper.getInt(rs, 1);
            }

            @Override
            public Integer getResult() {
                return count;
            }
        };
    }

    /**
     * Whether a table of that name exists in the connection's current schema. The name is tried
     * as given and in lower and upper case, since unquoted names are folded by the database
     * (lower case on PostgreSQL, upper case on others).
     */
    protected boolean tableExists(String tableName) {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String escape = metaData.getSearchStringEscape();
            String schema = connection.getSchema();
            Set<String> candidates = new LinkedHashSet<>();
            candidates.add(tableName);
            candidates.add(tableName.toLowerCase());
            candidates.add(tableName.toUpperCase());
            for (String candidate : candidates) {
                String pattern = escape == null ? candidate
                        : candidate.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
                try (ResultSet rs = metaData.getTables(connection.getCatalog(), schema, pattern, new String[] { "TABLE" })) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            log.error("unable to check whether table " + tableName + " exists", e);
            throw new ExportException("unable to check whether table " + tableName + " exists", e);
        }
    }

    /**
     * Runs the create statement when the table does not exist yet.
     */
    protected void createTableIfDoesNotExist(String tableName, String createStatement) {
        if (!tableExists(tableName)) {
            log.info("Creating table " + tableName + " in the export database");
            JDBCHelper.executeUpdate(createStatement, connection);
        }
    }

    /**
     * The settings given to the constructor or setConnectionProperties; when they hold no export
     * database URL (a service built as a Spring bean gets the system properties), the
     * application's properties are used.
     */
    private Properties getEffectiveConnectionProperties() {
        if ((connectionProperties == null || connectionProperties.getProperty("emdt.export.dbUrl") == null)
                && WebApp.properties != null) {
            return WebApp.properties;
        }
        return connectionProperties;
    }

    private void openConnection() {
        Properties properties = getEffectiveConnectionProperties();
        if (properties == null) {
            throw new ExportException("no connection settings for the export database");
        }
        connection = JDBCHelper.getConnection(properties);
    }

    private void closeConnection() {
        JDBCHelper.closeConnection(connection);
        connection = null;
    }
}
