/*
 * Starts a password reset for one or more accounts found by username or by email address. After a
 * fixed one-second pause it looks up the matching users and sets an error message when none match.
 * Otherwise it emails reset links to every match and writes one audit record per user before
 * returning the requestpassword view.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.entities.User;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.PasswordService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This controller is used to request for new password.
 */
@Controller
public class RequestPasswordController {
	
	private static final Logger log = LoggerFactory.getLogger(RequestPasswordController.class);

	@Autowired
	private PasswordService passwordService;
	
	@Autowired
	private UserService userService;

	/**
	 * This method is used for generating change password request url and send it through email. 
	 */
	@RequestMapping(value = "/requestpassword.form", method = RequestMethod.POST)
	protected String requestpassword(final HttpServletRequest request) throws Exception {
		
		log.debug("Entering handleRequestInternal..........");
		
		int seconds = 1;
		int milliSeconds = seconds * 1000;
		Thread.sleep(milliSeconds);
		
		String checkBy = request.getParameter("checkBy");
		List<User> users = null;
		String searchBy = null;
		
		// checkBy decides both which request parameter is read and which lookup runs; an email can
		// match several users, and each of them gets a link.
		if (checkBy.equals("username")) {
			searchBy = request.getParameter("username");
			users = userService.findByUsernames(searchBy);
		} else if (checkBy.equals("email")) {
			searchBy = request.getParameter("email");
			users = userService.findByEmailAddress(searchBy);
		}
	
		if (users.isEmpty()) {
			String errorMsg = "Invalid " +checkBy+ " : " + searchBy + ", please enter valid credentials";
			request.setAttribute("errorMsg",errorMsg );
		}
		else
		{
			// Links are sent for the whole list in one call, before any audit record is written.
			passwordService.emailResetPasswordLinks(users);
			for (User user : users)
			{
				String passwordAction= "Forgot Password Request";
				String passwordMsg="Password change request by " + user.getUsername() + " with IP address : " + request.getRemoteAddr();
				Auditor.logAuditRecords(user.getId(),null,passwordAction,passwordMsg,"EMDT",null);			
				// Set on each pass with the same value, so the result is the same as setting it
				// once after the loop.
				request.setAttribute("message","success");
			}
		}
		
		return "requestpassword";
	}
	
	
}
