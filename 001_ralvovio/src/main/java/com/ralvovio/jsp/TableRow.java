/*
 * One row of a TableModel: its cells in display order, plus the style class inherited from
 * JspModel.
 */
package com.ralvovio.jsp;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Model object representing a row of an abstract table.
 * </p>
 */
public class TableRow extends JspModel {

    private List<TableCell> cells = new ArrayList<TableCell>();

    public void addCell(TableCell cell) {
        this.cells.add(cell);
    }

    /**
     * Returns the live list of cells.
     */
    public List<TableCell> getCells() {
        return cells;
    }
}
