/*
 * Holds a JSP PageContext that callers inject through the setter. getPageContext returns null
 * until it has been set, and subclasses can read the protected field directly.
 */
package com.ralvovio.jsp;

import jakarta.servlet.jsp.PageContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JspHelper {

    private static final Logger log = LoggerFactory.getLogger(JspHelper.class);
    protected PageContext pageContext;

    public PageContext getPageContext() {
        return pageContext;
    }

    public void setPageContext(PageContext pageContext) {
        if (log.isDebugEnabled()) {
            log.debug("Setting pageContext to " + pageContext);
        }

        this.pageContext = pageContext;
    }
}
