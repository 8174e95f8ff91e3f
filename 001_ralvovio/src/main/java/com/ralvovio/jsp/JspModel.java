/*
 * Base of the model objects handed to JSPs for rendering, such as tables, rows and cells: holds
 * the CSS style class the page puts on the rendered element.
 */
package com.ralvovio.jsp;

/**
 * <p>
 * Model object rendered by a JSP, carrying a CSS style class.
 * </p>
 */
public class JspModel {

    /**
     * Null until set; a null style class renders without a class attribute.
     */
    private String styleClass;

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }
}
