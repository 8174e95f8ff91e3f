/*
 * Answers an admin page's JSON request before a user is deleted by finding the user named in the
 * "username" query parameter and listing the patients assigned to that user. It returns a map with
 * a warning message, the patients' full names and their count.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
Purpose: To display a warning message for deleting a user with 1 or more patients
  */
@Controller
public class BeforeUserDeletionController {
    private static final Logger log = LoggerFactory.getLogger(BeforeUserDeletionController.class);
	
    @Autowired
    private PatientService patientService;
    
    @Autowired
    private UserService userService;
    
    

	@RequestMapping(value = "/admin/getpatientswithuser.form", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	protected Map<String, Object> formBackingObject(final HttpServletRequest request) throws Exception {
		log.debug("START::handleRequestInternal() BeforeUserDeletionController");
        Map<String, Object> modelMap = new HashMap<String, Object>();
        
		String username=request.getParameter("username");
		
		// Only the first matching user is used, so an empty result makes get(0) throw before any
		// map is built.
		List<User> userList=userService.findByUsernames(username);
    	
    	List<Patient> patientList=patientService.getPatientsByUser(userList.get(0));
    	
    	List<String> patientNameList = new ArrayList<String>();
    	 // Stays 0 when the patient list is null or empty, so the message then reports 0 patients
    	 // rather than being left out.
    	 int patientListSize=0;
        if (patientList != null && patientList.size() > 0) {
        	
        	
        	for(Patient patient : patientList) {
        		patientNameList.add(patient.getFullName());
        	}
        	patientListSize=patientNameList.size();
        }
        // The message is built whatever the count, e.g. username "jdoe" with three patients gives
        // "...still assigned as a clinician for 3 patients...".
        String message="Note that this user "+username+" is still assigned as a clinician for "+patientListSize+" patients. Please reassign those patients to a different clinician before continuing";
        
		modelMap.put("message",message);
		modelMap.put("patientNameList",patientNameList);
		modelMap.put("patientListSize",patientListSize);
        
        request.getAttribute("username");
        
        return modelMap;
    }


}
