/*
 * Controller for a GET on /admin/toggleFilters.form that sets or clears the session's
 * "ignoreFilters" flag. Only the exact parameter value "true" sets it; any other value, or no
 * parameter at all, removes it.
 */
package com.ralvovio.webapp.spring;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ToggleFilters {
	
	@RequestMapping(value = "/admin/toggleFilters.form", method = RequestMethod.GET)
	protected String formBackingObject(HttpServletRequest request) throws Exception {
		String val = request.getParameter("ignoreFilters");
		if ("true".equals(val)) {
			request.getSession().setAttribute("ignoreFilters", "true");
		} else {
			request.getSession().removeAttribute("ignoreFilters");
		}
		return null;
	}
}
