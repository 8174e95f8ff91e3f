/*
 * Table description built for rendering: a header row created from column titles, plus a list of
 * body rows added one at a time.
 */
package com.ralvovio.jsp;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Model object representing an abstract table.
 * </p>
 *
 */
public class TableModel extends JspModel {

    private List<TableRow> rows;
    private TableRow headerRow;

    {
        // Pre-sizes the row list for 500 rows; this capacity is only an initial size and does not
        // limit how many rows can be added.
        rows = new ArrayList<TableRow>(500);
    }

    /**
     * Replaces any earlier header row. The style prefix comes from getStyleClass, or is empty when
     * that is null. With style class "report", each cell gets "reportHeaderCell" and the row gets
     * "reportHeaderRow". An empty array leaves an empty row with no style class set.
     */
    public void setColumnHeaders(String[] columnHeaders) {
        headerRow = new TableRow();

        for (String columnHeader : columnHeaders) {
            TableCell th = new TableCell();
            th.setValue(columnHeader);

            String style = (getStyleClass() != null) ? getStyleClass() : "";
            th.setStyleClass(style + "HeaderCell");
            headerRow.setStyleClass(style + "HeaderRow");
            headerRow.addCell(th);
        }
    }

    public void addRow(TableRow row) {
        this.rows.add(row);
    }

    /**
     * Returns the live list, so changes the caller makes to it alter the model.
     */
    public List<TableRow> getRows() {
        return rows;
    }

    public void setRows(List<TableRow> rows) {
        this.rows = rows;
    }

    public TableRow getHeaderRow() {
        return headerRow;
    }

    public void setHeaderRow(TableRow headerRow) {
        this.headerRow = headerRow;
    }
}
