/*
 * Mirrors NamedList entities into two external tables. A lists row holds a generated integer id
 * and the list name, and listitems rows hold that id with each key/value pair. New list ids come
 * from MAX(listid) + 1, which is read inside a statement handler while a class-wide lock is held.
 * Items are joined to their list only by looking the id up again from the name, so the lists row
 * must be saved before its items, and deletes remove items before the list row. All queries go
 * through JDBCHelper with small handler objects that fill a PreparedStatement or read a ResultSet.
 */
package com.ralvovio.emdt.export;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("listExportService")
public class ListExportService extends AbstractExportService<NamedList> {
    /**
     * Table names are passed to the base class's existence checks before tables are created or
     * rows are deleted.
     */
    private static final String TABLE_NAME_LISTS = "lists";

    private static final String TABLE_NAME_LIST_ITEMS = "listitems";

    /**
     * Static, so it is shared by every instance in the JVM; saveNamedList holds it while the next
     * id is computed and inserted, so two saves made through this class cannot read the same
     * maximum at the same time.
     */
    private static Object lockObject = new Object();

    private static final Logger log = LoggerFactory.getLogger(ListExportService.class);

    private static final String CREATE_LISTS_TABLE = "create table lists (listid INTEGER not null, listname VARCHAR(255) not null)";

    private static final String INSERT_LISTS_STATEMENT = "insert into lists (listid, listname) values (?, ?)";

    private static final String CREATE_LISTITEMS_TABLE = "create table listitems (listid INTEGER not null, listkey VARCHAR(255), listvalue VARCHAR(255) )";

    private static final String INSERT_LISTITEMS_STATEMENT = "insert into listitems (listid, listkey, listvalue) values (?, ?, ?)";

    /**
     * These prefixes are completed by appending a single-quoted value, so names are passed through
     * escapeLiteral first; for example the name Bob's list yields listname = 'Bob''s list'.
     */
    private static final String LIST_EXIST = "select count(*) from lists where listname = ";

    private static final String DELETE_LIST_STATEMENT = "delete from lists where listname = ";

    private static final String DELETE_LIST_BY_LISTID_STATEMENT = "delete from lists where listid = ";

    private static final String DELETE_LISTITEMS_STATEMENT = "delete from listitems where listid = ";

    private static final String GET_LISTID_FROM_LISTNAME_LISTSTABLE = "select listid from lists where listname= ";

    /**
     * MAX over an empty table yields SQL NULL, which getInt in ResultSetHandlerForExecute reads as
     * 0, so the first saved list gets id 1.
     */
    private static final String GET_MAX_LISTID_LIST = "SELECT MAX(listid) FROM lists ";

    @Override
    protected void createTablesIfDoesNotExist() {
        // The create statements declare no keys or constraints, so unique listid values depend on
        // the id generation in NamedListHandler.
        createTableIfDoesNotExist(TABLE_NAME_LISTS, CREATE_LISTS_TABLE);
        createTableIfDoesNotExist(TABLE_NAME_LIST_ITEMS, CREATE_LISTITEMS_TABLE);
    }

    public ListExportService(Properties connectionProperties) {
        super(connectionProperties);
        log.debug("List Export Service constructor");
    }

    /**
     * Method is used to export the individual NamedList to external DB. 
     * Checks whether the List is already present in DB. If it is present then deletes the associated ListItems and then saves new ListItems.
     * Else it saves new NamedList along with ListItems.
     */
    @Override
    protected void export(NamedList namedList) {
        // An existing list keeps its lists row and id, and only its items are cleared; the current
        // pairs are then inserted below, so the items end up replaced rather than appended.
        if (listExist(namedList)) {
            deleteExistingListItems(getListIdFromList(namedList.getName()));
        }
        else {
            saveNamedList(namedList);
        }
        // Runs in both branches and must come after saveNamedList, because ListItemHandler
        // resolves the list id from the name in the lists table.
        saveListItems(namedList);
    }

    /**
     * Method is used to export the List of NamedList to external DB. 
     * Saves each NamedList along with its ListItems; a failure is logged and the next list is exported.
     */
    @Override
    protected void export(List<NamedList> namedList) {
        // Unlike the single-entity export, no existence check is made here, so each entry gets a
        // new lists row. Catching per entry means a failing list is logged and skipped while the
        // rest still export.
        for (NamedList nList : namedList) {
            try {
                saveNamedList(nList);
                saveListItems(nList);
            }
            catch (Exception ex) {
                log.warn("Problem while exporting the NamedList::" + nList.getId(), ex);
            }
        }
    }

    /**
     * Method is used to delete the individual NamedList from external DB. 
     * If the lists table exists, deletes the associated ListItems and then deletes the NamedList by name.
     */
    @Override
    protected void deleteFromExportDB(NamedList namedList) {
        // With no lists table nothing is attempted; items are deleted before the list row.
        if (tableExists(TABLE_NAME_LISTS)) {
            deleteExistingListItems(getListIdFromList(namedList.getName()));
            deleteListByName(namedList);
        }
    }

    /**
     * Method is used to delete the List of NamedList from external DB. 
     * If the lists table exists, deletes the associated ListItems and then deletes the NamedList by Id.
     */
    @Override
    protected void deleteFromExportDB(List<NamedList> parentNames) {
        if (tableExists(TABLE_NAME_LISTS)) {
            for (NamedList parentName : parentNames) {
                // The external id is resolved from the name before anything is deleted, because
                // once the lists row is gone the name no longer maps to an id.
                Integer id = getListIdFromList(parentName.getName());
                deleteExistingListItems(id);
                deleteList(id);
            }
        }
    }
    
    /**
     * To get the ID of NamedList present in external DB.
     * @param parentName name of the NamedList
     * @return id of the NamedList in external DB.
     */
    private Integer getListIdFromList(String parentName) {
        // ResultSetHandlerForExecute starts at 0, so if its handle method is never invoked the
        // returned id is 0.
        String query = GET_LISTID_FROM_LISTNAME_LISTSTABLE + "'" + escapeLiteral(parentName) + "'";
        ResultSetHandler<Integer> handler = new ResultSetHandlerForExecute();
        JDBCHelper.executeQuery(query, connection, handler);
        return handler.getResult();
    }

    /**
     * To delete the NamedList by ID from external DB.
     * @param parentId id of the NamedList in external DB.
     */
    private void deleteList(Integer parentId) {
        // The id is also wrapped in quotes: id 7 produces delete from lists where listid = '7'.
        String query = DELETE_LIST_BY_LISTID_STATEMENT + "'" + parentId.intValue() + "'";
        delete(query);
    }

    /**
     * To delete the NamedListItems by id of the NamedList from external DB.
     * @param parentId id of the NamedList in external DB.
     */
    private void deleteExistingListItems(Integer parentId) {
        // Removes every item row carrying this list id, using the same quoting as deleteList.
        String query = DELETE_LISTITEMS_STATEMENT + "'" + parentId.intValue() + "'";
        delete(query);
    }

    /**
     * To delete the NamedList by name from external DB.
     * @param namedList the NamedList whose name is deleted from external DB.
     */
    private void deleteListByName(NamedList namedList) {
        String query = DELETE_LIST_STATEMENT + "'" + escapeLiteral(namedList.getName()) + "'";
        delete(query);
    }

    /**
     * Checks whether the NamedList exist or not in the external DB.
     */
    private boolean listExist(NamedList namedList) {
        String query = LIST_EXIST + "'" + escapeLiteral(namedList.getName()) + "'";
        return entityExist(query);
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeLiteral(String value) {
        // Null passes through unchanged; otherwise each single quote is doubled, so a'b becomes
        // a''b.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Method is used to save the NamedList in the external DB.
     */
    private void saveNamedList(NamedList namedList) {
        // The lock is held across the whole executeUpdate call, so the maximum id read by the
        // handler and the insert that uses it happen together.
        synchronized (lockObject) {
            PreparedSetHandler handler = new NamedListHandler(namedList);
            JDBCHelper.executeUpdate(connection, INSERT_LISTS_STATEMENT, handler);
        }
    }

    /**
     * Method is used to save the List of ListITems for the particular NamedList in the external DB.
     */
    private void saveListItems(NamedList namedList) {
        PreparedSetHandler handler = new ListItemHandler(namedList);
        // Every pair of the list is sent in one batch over the shared connection.
        JDBCHelper.executeBatch(connection, INSERT_LISTITEMS_STATEMENT, handler);
    }

    /**
     * To find maximum list id from external DB.
     */
    private Integer getMaxListId() {
        ResultSetHandler<Integer> handler = new ResultSetHandlerForExecute();
        JDBCHelper.executeQuery(GET_MAX_LISTID_LIST, connection, handler);
        return handler.getResult();
    }


    /**
     * Nested class to add the PreparedStatement for NamedList to save in external DB.
     *
     */
    private class NamedListHandler implements PreparedSetHandler {
        private NamedList namedList;

        private NamedListHandler(NamedList namedList) {
            this.namedList = namedList;
        }

        @Override
        public void set(PreparedStatement statement) {
            try {
                // Computed when the handler fills the statement, so under the lock held by
                // saveNamedList; with a current maximum of 4 the new list gets id 5.
                Integer id = getMaxListId() + 1;
                statement.setInt(1, id);
                statement.setString(2, namedList.getName());
            } catch (SQLException e) {
                log.error("Error",e);
            }
        }

    }

    /**
     * Nested class to add the PreparedStatement for ListItems to save in external DB.
     *
     */
    private class ListItemHandler implements PreparedSetHandler {
        private NamedList namedList;

        private ListItemHandler(NamedList namedList) {
            this.namedList = namedList;
        }

        @Override
        public void set(PreparedStatement preparedStatement) {
            // Looks the id up by name, so the lists row for this name must already be saved; all
            // pairs of the list share this one id.
            Integer id = getListIdFromList(namedList.getName());
            List<Pair> listPair = namedList.getPairs();
            // Each pair adds one batch entry, and a list with no pairs adds none.
            for (Pair pair : listPair) {
                setStatement(preparedStatement,pair,id);
            }

        }

        private void setStatement(PreparedStatement preparedStatement,Pair pair,Integer id) {
            // Parameter order matches INSERT_LISTITEMS_STATEMENT: listid, then listkey from
            // getFirst, then listvalue from getSecond.
            JDBCHelper.setInt(preparedStatement, id, 1);
            JDBCHelper.setString(preparedStatement, pair.getFirst(), 2);
            JDBCHelper.setString(preparedStatement, pair.getSecond(), 3);
            JDBCHelper.addPreparedStatementBatch(preparedStatement);
        }
    }

    /**
     * Reads column 1 of the current row as an int, serving both the listid-by-name lookup and the
     * MAX(listid) query.
     */
    private class ResultSetHandlerForExecute implements ResultSetHandler<Integer> {

        /**
         * Starts at 0 and keeps that value if handle never runs; JDBC getInt also returns 0 for
         * SQL NULL.
         */
        private int listId;

        @Override
        public void handle(ResultSet rs) {
            try {
                listId = rs.getInt(1);
            } catch (SQLException e) {
               // A read failure is only logged, and listId keeps its previous value.
               log.error("Error",e);
            }
        }

        @Override
        public Integer getResult() {
            return listId;
        }

    }

}
