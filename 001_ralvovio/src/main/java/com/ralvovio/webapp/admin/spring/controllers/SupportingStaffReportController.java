/*
 * Serves the supporting staff report page over GET. The handler rejects sessions whose WebApp
 * lacks ROLE_ADMIN, then puts every active user returned by UserService into the model and returns
 * the report's view name.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.User;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller to handle the Supporting Staff Report
 */
@Controller
public class SupportingStaffReportController{

	private static final Logger log = LoggerFactory
			.getLogger(SupportingStaffReportController.class);	

	@Autowired
	private UserService userService;
	
	

	/**
	 * Build the supporting staff report page from the list of active users.
	 */
	@RequestMapping(value="/admin/supportingStaffReport.form", method={RequestMethod.GET})
	protected String handleRequestInternal(
			ModelMap modelMap,
			HttpServletRequest request) throws Exception {
		log.debug("in handleRequestInternal method of SupportingStaffReportController");
		// The session attribute "webapp" must already hold a WebApp. The role check runs before
		// the user query, so a rejected request loads no users.
		if (!((WebApp)(request.getSession().getAttribute("webapp"))).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		List<User> usersList = userService.getAllActiveUsers();
		// The list is exposed to the supportingStaffReport view under the model key usersList.
		modelMap.put("usersList", usersList);
		
		return "supportingStaffReport"; // View name
	}

	

	
}
