package com.ralvovio.emdt.nationalMeeting.controller;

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
 * Handle the redirection of screens coming from all the screens of NMDM module.
 * Its task is to check from whom the screen is originated and hence redirect to
 * the correct parent i.e EMDTHome/NmdmManagementHome/Parent Screens. The parent
 * screen recieves via session.
 *
 */

@Controller
public class NmdmRedirectScreenController {

/**
 * Redirects the page
 *
 * @param modelMap contains the associated objects
 * @param request received
 * @return the view name
 * @throws Exception When an unexpected result occurs during
 *             processing.
 */
	@RequestMapping(value = "/nationalMDT/redirectToParentScreen.form", method = {RequestMethod.GET })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		HttpSession session = request.getSession();

		String parentScreen = (String)session.getAttribute("parentScreen");
		if("ReferralsIn".equalsIgnoreCase(parentScreen)) {
			String successMsg=(String)session.getAttribute("successMsg");
			session.removeAttribute("successMsg");
			return "redirect:" + "../nationalMDT/referralsIn.form?successMsg="+URLEncoder.encode(successMsg == null ? "" : successMsg, StandardCharsets.UTF_8);
		} else if("Unregistered".equalsIgnoreCase(parentScreen)) {
			String successMsg=(String)session.getAttribute("successMsg");
			session.removeAttribute("successMsg");
			return "redirect:" + "../nationalMDT/unregisteredPatients.form?successMsg="+URLEncoder.encode(successMsg == null ? "" : successMsg, StandardCharsets.UTF_8);
		} else if("ResponseSent".equalsIgnoreCase(parentScreen)) {
			return "redirect:" + "../nationalMDT/responseSent.form";
		} else if("Completed".equalsIgnoreCase(parentScreen)) {
			return "redirect:" + "../nationalMDT/completed.form";
		} else if("FindExisting".equalsIgnoreCase(parentScreen)) {
			return "redirect:" + "../nationalMDT/findExistingPatient.form";
		}




		String path = "";
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		if(webapp.isRoleManagement() ) {
			path = "../emdt/emdtHome.form";
		} else if(webapp.isCoordinator()) {
			path = "../nationalMDT/managementHome.form";
		} else if(webapp.isSubmittter()) {
			path = "../emdt/emdtHome.form";
		}

		return  "redirect:" +  path ;
	}
}
