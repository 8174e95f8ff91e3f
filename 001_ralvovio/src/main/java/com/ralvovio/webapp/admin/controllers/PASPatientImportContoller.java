/*
 * Lets administrators and management pull patients from the PAS clinics feed into the patient
 * records on demand, by either GET or POST. Access is checked against the WebApp object kept in
 * the session. The feed rows are then fetched and, if there are any, handed in one batch to the
 * patient service before the pasImport view is shown.
 */
package com.ralvovio.webapp.admin.controllers;

import com.ralvovio.emdt.services.PASDataService;
import com.ralvovio.emdt.services.PASPatientService;
import com.ralvovio.entities.PASData;
import com.ralvovio.webapp.WebApp;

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
 * The controller used to import patients. 
 */
@Controller
public class PASPatientImportContoller {
	private static final Logger log = LoggerFactory.getLogger(PASPatientImportContoller.class);

	@Autowired
	private PASPatientService pASPatientService;
	
	@Autowired
	private PASDataService pasDataService;

	/**
	 * Method imports the patients found in the PAS clinics feed.
	 */
	@RequestMapping(value = "/admin/pasPatientImport.form", method = { RequestMethod.GET, RequestMethod.POST})
	protected String formBackingObject(final ModelMap modelMap, final HttpServletRequest request) throws Exception {

		// Stops any user holding neither ROLE_ADMIN nor ROLE_MANAGEMENT before the feed is read;
		// the session must hold the webapp attribute.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN","ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		log.debug("Loading--------------PASPatientImportContoller");

		List<PASData> pASDataList = pasDataService.findPatientsInClinicsFeed();
		
		// A null or empty feed skips the update and sets no message, so the view renders without
		// the success text.
		if (pASDataList != null && !pASDataList.isEmpty()) {
			log.debug("patients in clinics feed " + pASDataList.size());
			pASPatientService.updatePASPatients(pASDataList);
			request.setAttribute("message","Patients imported successfully from PAS");
		}
		log.debug("------exiting from PASPatientImportContoller------");
		return "pasImport";
	}

}
