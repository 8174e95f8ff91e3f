/*
 * Writes an HL7 message as HTML. The message is converted by Hl7HtmlUtil; if conversion throws,
 * the raw message is escaped instead and written as-is. The body is never evaluated.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.util.Hl7HtmlUtil;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This will format the HL7 message into HTML.<BR/>
 */
public class HL7FormatTag extends TagSupport {
	
	private static final long serialVersionUID = 2110825725811133377L;
	
	private static final Logger log = LoggerFactory.getLogger(HL7FormatTag.class);

	private String message;

	@Override
	public int doStartTag() throws JspException {

		try {
			// The result overwrites the message field, so getMessage afterwards returns the HTML.
			message = Hl7HtmlUtil.convertHl7ToHtml(message);
		} catch (Exception e) {
			log.error("HL7 message format is not correct.", e);
			// The fallback keeps the page rendering after a failed conversion; the cause is logged
			// just above.
			message = Hl7HtmlUtil.escapeHtml(message);
		}

		JspWriter out = pageContext.getOut();
		try {
			out.write(message);
		} catch (IOException e1) {
			throw new JspException(e1);
		}

		return SKIP_BODY;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
