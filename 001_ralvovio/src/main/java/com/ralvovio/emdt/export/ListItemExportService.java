/*
 * Deletes individual key/value items from the listitems table in one JDBC batch, matching each
 * entry by list name, key and value. The list id is resolved inside the delete through a subquery
 * on lists, so nothing is looked up beforehand. This class creates no tables.
 */
package com.ralvovio.emdt.export;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.Properties;

public class ListItemExportService extends AbstractExportService<ListPair> {

    /**
     * If the name matches no lists row, the subquery gives no id and that batch entry deletes
     * nothing.
     */
    private static final String DELETE_LISTITEMS_STATEMENT = "delete from listitems where listid = (select b.listid from lists b where b.listname=?) AND listkey=? AND listvalue= ?";

    public ListItemExportService(Properties connectionProperties) {
        super(connectionProperties);
    }

    @Override
    protected void createTablesIfDoesNotExist() {

    }

    @Override
    protected void deleteFromExportDB(List<ListPair> listPair) {
        PreparedSetHandler handler = new NamedListItemsHandler(listPair);
        JDBCHelper.executeBatch(connection,DELETE_LISTITEMS_STATEMENT, handler);
    }

    private class NamedListItemsHandler implements PreparedSetHandler{
        private List<ListPair> listPairList;

        private NamedListItemsHandler(List<ListPair> listPairList) {
            this.listPairList = listPairList;
        }

        @Override
        public void set(PreparedStatement statement) {
            for (ListPair listPair : listPairList) {
                setStatement(statement,listPair);
            }
        }

        private void setStatement(PreparedStatement preparedStatement,ListPair listPair) {
            // Parameters follow the statement: list name, then key from getFirst, then value from
            // getSecond, with one batch entry per pair.
            JDBCHelper.setString(preparedStatement, listPair.getListName(), 1);
            JDBCHelper.setString(preparedStatement, listPair.getFirst(), 2);
            JDBCHelper.setString(preparedStatement, listPair.getSecond(), 3);
            JDBCHelper.addPreparedStatementBatch(preparedStatement);
        }
    }

}
