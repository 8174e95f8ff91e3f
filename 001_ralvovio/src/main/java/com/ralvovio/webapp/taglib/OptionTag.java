/*
 * Writes an option start tag, lets the container evaluate the tag body as the option's label, and
 * writes the closing tag in doEndTag.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Renders an HTML &lt;option&gt; tag, selected when its value matches the current value.
 */
public class OptionTag extends TagSupport {

	private static final long serialVersionUID = 8570876670283807114L;

	private String value;
	private String currentValue;
	 
	
	@Override
	public int doStartTag() throws JspException {
		String escapedValue = this.value;
		if (this.value != null) {
			// The escaped form is used only for output; the comparison below uses the raw value,
			// so value a&b matches a currentValue of a&b.
			escapedValue = StringEscapeUtils.escapeHtml4(this.value);
		}

		// A null value is written as the text null and is never marked as selected.
		StringBuilder sb = new StringBuilder("<option value=\"" + escapedValue + "\" ");
		if (this.value != null && this.value.equals(this.currentValue)) {
			sb.append("selected=\"selected\"");
		}
		sb.append(">");

		try {
			JspWriter out = this.pageContext.getOut();
			out.write(sb.toString());
		} catch (IOException e) {
			throw new JspException(e.getMessage(), e);
		}
		// EVAL_BODY_INCLUDE sends the body straight to the output, between this start tag and the
		// closing tag that doEndTag writes.
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		try {
			JspWriter out = this.pageContext.getOut();
			out.write("</option>");
		} catch (IOException e) {
			throw new JspException(e.getMessage(), e);
		}
		return EVAL_PAGE;
	}

	public String getCurrentValue() {
		return this.currentValue;
	}
	
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	
}
