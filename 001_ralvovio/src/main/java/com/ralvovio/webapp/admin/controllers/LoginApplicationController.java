/*
 * Handles the form that requests a login account. After a one-second pause it reads email and
 * name, refuses an empty email, and otherwise passes both to AccountService.applyForLogin. A
 * successful request records an audit entry naming the requester's IP address. Either outcome
 * renders the loginapplication view, with a message or errorMsg attribute set for the page.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.AccountService;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This controller is used to request for login account.
 */
@Controller
public class LoginApplicationController {
	
	private static final Logger log = LoggerFactory.getLogger(LoginApplicationController.class);

	@Autowired
	private AccountService accountService;

	/**
	 * This method is used for submitting a login account request and auditing it.
	 */
	@RequestMapping(value = "/loginapplication.form", method = RequestMethod.POST)
	protected String handleRequestInternal(final HttpServletRequest request) throws Exception {
		
		log.debug("Entering handleRequestInternal..........");
		
		int seconds = 1;
		int milliSeconds = seconds * 1000;
		// Each submission waits one second (1 * 1000 ms) before being processed.
		Thread.sleep(milliSeconds);
		
		String email = request.getParameter("email");
		String name = request.getParameter("name");
	
		// An empty email is refused before any service call; any other value goes to
		// applyForLogin.
		if(email.isEmpty()){
			String errorMsg = "please enter a valid email address.";
			request.setAttribute("errorMsg",errorMsg );
		}
		else
		{
			try
			{
				accountService.applyForLogin(email,name);
				request.setAttribute("message","success");
									
				String action= "Request Login Account";
				String msq="Login Account request by"  +name+ " with IP address : " + request.getRemoteAddr() +" and email address :" + email;
				// The audit entry is written only after applyForLogin succeeds; an exception from
				// either call is logged and replaced by a generic error for the page.
				Auditor.logAuditRecords(null,null,action,msq,"EMDT",null);
				
			}catch (Exception e) {
				log.error("Exception ::::::: "+e);  
				request.setAttribute("errorMsg","Your login account request could not be submitted. Please try again later.");
			}
		}
		
		return "loginapplication";
	}
}
