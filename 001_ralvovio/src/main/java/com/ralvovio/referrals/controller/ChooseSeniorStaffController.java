/*
 * Answers a JSON request with the senior staff the current user may choose. It filters the
 * supporting-staff list down to management clinicians and adds an error message when none remain.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.entities.User;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.SupportingStaffService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ChooseSeniorStaffController  {
	
	
	@Autowired
	private PatientSearchService patientSearchService;
	@Autowired
	private SupportingStaffService supportingStaffService;
	
	/**
	 * The returned map holds seniorStaffList, seniorStaffListSize and, only when the list is
	 * empty, errorMsg.
	 */
	@RequestMapping(value="/referrals/chooseSeniorStaffs.form",  method = RequestMethod.GET,produces="application/json")
	protected @ResponseBody Map<String, Object> formBackingObject(HttpServletRequest request) throws Exception {
		Map<String, Object> modelMap = new HashMap<String, Object>();
		HttpSession session= request.getSession();
		// Needs a "webapp" attribute in the session; without it getCurrentUser throws a
		// NullPointerException.
		WebApp webapp= (WebApp) session.getAttribute("webapp");
		
		User currentUser = webapp.getCurrentUser();
		
		List<User> seniorStaffList = supportingStaffService.getSeniorStaffsList(currentUser);
		List<User> finalSeniorStaffList = new ArrayList<User>();
		// A null or empty source list skips filtering and leaves the final list empty.
		if(seniorStaffList != null && seniorStaffList.size() > 0){
			for(User seniorStaff: seniorStaffList){
				if(patientSearchService.isUserManagementClinician(seniorStaff)){
					finalSeniorStaffList.add(seniorStaff);
				}
			}
		}
		// The final list is created above and never null here, so this fires on an empty list. The
		// empty list is still returned alongside the message.
		if(finalSeniorStaffList != null && finalSeniorStaffList.size() == 0){
			String errorMsg = ReferralsUtil.getMessage("error.supportingstaff.no.senior.staff");		
			modelMap.put("errorMsg", errorMsg);
		}
		modelMap.put("seniorStaffList", finalSeniorStaffList);
		modelMap.put("seniorStaffListSize", (finalSeniorStaffList != null ? finalSeniorStaffList.size() : 0));
		return modelMap;
	}

}
