/*
 * Dismisses the password-expiry warning for the signed-in user by zeroing the remaining days and
 * hours on the session's WebApp, then answers the GET with the request URI as the response body.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HidePasswordExpiryWarningController {
	
	@RequestMapping(value = "/admin/hidePwdExpiryWarning.form", method = RequestMethod.GET)
	@ResponseBody
    protected String formBackingObject(HttpServletRequest request) throws Exception {
		
		WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
		//No alerts to be shown
		if(webapp!=null) {
			webapp.getCurrentUser().setRemainingDaysPwdExpiryWarning(0);
			webapp.getCurrentUser().setRemainingHrsPwdExpiryWarning(0L);
		}
		
		return request.getRequestURI();
	}
	
}
