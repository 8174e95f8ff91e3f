/*
 * One cell of a TableModel row: the value to show, which may be a plain string or an object such
 * as a form definition, page, section or field that the page renders, the number of columns it
 * spans, and the style class inherited from JspModel.
 */
package com.ralvovio.jsp;

/**
 * <p>
 * Model object representing a cell of an abstract table.
 * </p>
 */
public class TableCell extends JspModel {

    private Object value;

    /**
     * A cell spans one column unless set otherwise.
     */
    private int colspan = 1;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }
}
