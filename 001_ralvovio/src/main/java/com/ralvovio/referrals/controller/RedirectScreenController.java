/*
 * Sends the user back to the screen named by the session's "parentScreen" value, or else to the
 * home page for their role. For the ReferralsIn and Unregistered screens, the stored success
 * message is taken out of the session and passed along in the query string.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.webapp.WebApp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * <p>
 * Redirect screen class. </p>
 */

@Controller
public class RedirectScreenController {

	/**
	 * The screen name is compared ignoring case, and an unknown or missing value falls through to
	 * the role-based home.
	 */
	@RequestMapping(value = "/referrals/redirectToParentScreen.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request) throws Exception {

		final HttpSession session = request.getSession();
		String parentScreen = (String) session.getAttribute("parentScreen");
		// The message is removed so it appears only once.
		if("ReferralsIn".equalsIgnoreCase(parentScreen)){
			String successMsg = (String) session.getAttribute("successMsg");
			session.removeAttribute("successMsg");
			return "redirect:../referrals/referralsIn.form?successMsg="
					+ URLEncoder.encode(successMsg == null ? "" : successMsg, StandardCharsets.UTF_8);
		}else if("Unregistered".equalsIgnoreCase(parentScreen)){
			String successMsg = (String) session.getAttribute("successMsg");
			session.removeAttribute("successMsg");
			return "redirect:../referrals/unregisteredPatients.form?successMsg="
					+ URLEncoder.encode(successMsg == null ? "" : successMsg, StandardCharsets.UTF_8);
		}else if("ResponseSent".equalsIgnoreCase(parentScreen)){
			return "redirect:../referrals/responseSent.form";
		}else if("Completed".equalsIgnoreCase(parentScreen)){
			return "redirect:../referrals/completed.form";
		}else if("FindExisting".equalsIgnoreCase(parentScreen)){
			return "redirect:../referrals/findExistingPatient.form";
		}	
		// With neither role set, the path stays empty and the result is a bare "redirect:".
		String path = "";
		final WebApp webapp = (WebApp) session.getAttribute("webapp");
		if (webapp.isRoleManagement()) {
			path = "../referrals/managementHome.form";
		} else if (webapp.isRoleReferrals()) {
			path = "../referrals/referralsHome.form";
		}
		return "redirect:" + path;
	}
	
}
