/*
 * Renders a JSP date field as HTML. doStartTag picks the value to show, wraps a text input in a
 * spring:bind element, and writes it to the page output followed by a calendar icon. The JSP
 * container sets the attributes through the setters before doStartTag runs. The pattern drives
 * both the formatter used for the "today" default and the input's placeholder, and styleId
 * supplies the input's name and id and the icon's id.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.text.StringEscapeUtils;

public class DateTag extends TagSupport {

    private static final long serialVersionUID = -6639527559949878595L;

    /**
     * The default pattern, also used to build the formatter below; a pattern set later through
     * setPattern takes effect only because doStartTag reapplies it.
     */
    private String pattern = "dd/MM/yyyy";
    private String defaultValue;

    private String name;
    private String property;

    private String cols;

    private String maxlength;

    private String size;

    private String value;

    private String styleClass;

    private String styleId;

    private Boolean readonly;

    /**
     * Created once per tag instance with the default pattern, then reconfigured on each doStartTag
     * call.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(pattern);

    @Override
    public int doStartTag() throws JspException {
        // Reapplied on every call so that a pattern set after construction, such as "yyyy-MM-dd",
        // is the one used to format the today default.
        sdf.applyPattern(pattern);
        String formVal = this.value;

        // Only a missing size gets the default; an explicitly set size is left unchanged.
        if (this.getSize() == null) {
            // default date size
            setSize("11");
        }

        // An explicit value always wins. When value is null, only a defaultValue of exactly
        // "today" fills in the current date formatted with pattern; any other defaultValue leaves
        // formVal null.
        if (formVal == null) {
            if ("today".equals(defaultValue)) {
                formVal = sdf.format(new Date());
            }
        }

        // The superclass result is what this method returns, so body handling follows TagSupport's
        // default.
        int retVal = super.doStartTag();


        StringBuilder editModeStr = new StringBuilder("<spring:bind path='" + this.getStyleId() + "'>");

        // A null readonly counts as editable; only a true value adds disabled to the input.
        if (readonly != null && readonly.booleanValue() == true) {
            editModeStr.append("<input type='text' name='" + this.getStyleId() + "' size='0' id='" + this.getStyleId()
                    + "' class='form-control' disabled='disabled' placeholder='" + pattern + "' value='" + escapeAttribute(formVal) + "' />");
        } else {
            editModeStr.append("<input type='text' name='" + this.getStyleId() + "' size='0' id='" + this.getStyleId()
                    + "' class='form-control' placeholder='" + pattern + "' value='" + escapeAttribute(formVal) + "' />");
        }

        editModeStr.append("</spring:bind>");
        // Read-only fields get an icon without an id; editable ones get an id of styleId plus
        // "_DateTrigger", so styleId "dob" gives "dob_DateTrigger".
        if (readonly != null && readonly.booleanValue() == true) {
            editModeStr.append("&nbsp;<img src='../images/16x16/date.png' onClick=\"\" >");
        }else{
            editModeStr.append("&nbsp;<img title='Click to choose date' style='cursor: pointer' src='../images/16x16/date.png' id='" + this.getStyleId() + "_DateTrigger'/>");
        }

        JspWriter out = pageContext.getOut();
        // Write failures are wrapped in JspException so the container sees them as tag errors.
        try {
            out.write(editModeStr.toString());
        } catch (IOException e1) {
            throw new JspException(e1);
        }

        return retVal;
    }

    /**
     * Escapes HTML4 entities and then apostrophes as &#39;, because the attributes above are
     * quoted with single quotes and escapeHtml4 leaves apostrophes unchanged; null comes back as
     * null.
     */
    private static String escapeAttribute(String text) {
        if (text == null) {
            return null;
        }
        return StringEscapeUtils.escapeHtml4(text).replace("'", "&#39;");
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCols() {
        return cols;
    }

    public void setCols(String cols) {
        this.cols = cols;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(String maxlength) {
        this.maxlength = maxlength;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStyleClass() {
        return styleClass;
    }

    public void setStyleClass(String styleClass) {
        this.styleClass = styleClass;
    }

    public Boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(Boolean readonly) {
        this.readonly = readonly;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }
}
