/*
 * JSP tag that prints the label of the form definition named by its name attribute. It looks the
 * name up first in the form domain of the "emdt" application object held in the session, then
 * falls back to AFObjectService. If neither finds a definition, it writes the name itself. The
 * output is HTML-escaped.
 */
package com.ralvovio.webapp.taglib;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.services.AFObjectService;

import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;

import org.apache.commons.text.StringEscapeUtils;

public class FormObjectLabelTag extends TagSupport {
    private static final long serialVersionUID = -7343206089131963356L;
    private String name;
    /**
     * Fetched from the Spring application context when the tag object is created, rather than
     * injected.
     */
    private AFObjectService afObjectService = ((AFObjectService) SpringApplicationContext.getBean("afObjectService"));

    @Override
    public int doStartTag() throws JspException {

        HttpSession session = pageContext.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        // The session must hold an EMDTApplication under "emdt", because the domain lookup runs
        // before any fallback.
        FormDefinition fd = (FormDefinition) app.getFormDomain().find(this.name);
        if(fd==null) {
            fd = afObjectService.getFormDefinition(this.name);
        }
        String value = (fd != null ? fd.getLabel() : this.name);

        if (value != null)
            value = StringEscapeUtils.escapeHtml4(value);

        try {
            pageContext.getOut().write(value);
        } catch (IOException e) {
            // Write failures surface as JspException, and SKIP_BODY means no body content is
            // evaluated.
            throw new JspException(e);
        }
        return SKIP_BODY;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
