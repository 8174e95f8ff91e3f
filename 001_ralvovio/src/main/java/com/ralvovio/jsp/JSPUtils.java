/*
 * Maps a JSP scope name to the matching PageContext scope constant. Matching is exact and
 * case-sensitive, so null or any other string, such as "Request", raises IllegalArgumentException.
 */
package com.ralvovio.jsp;

import jakarta.servlet.jsp.PageContext;

public class JSPUtils {

    private JSPUtils() {
    }

    public static int scopeStringToInt(String scope) {
        if ("page".equals(scope)) {
            return PageContext.PAGE_SCOPE;
        }

        if ("request".equals(scope)) {
            return PageContext.REQUEST_SCOPE;
        }

        if ("session".equals(scope)) {
            return PageContext.SESSION_SCOPE;
        }

        if ("application".equals(scope)) {
            return PageContext.APPLICATION_SCOPE;
        } else {
            throw new IllegalArgumentException(scope + " is not a valid scope");
        }
    }
}
