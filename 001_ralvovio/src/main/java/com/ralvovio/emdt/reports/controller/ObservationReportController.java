/*
 * Produces the observations report for the patient held in the session. The patient comes from the
 * EMDTApplication stored under "emdt" or, failing that, from a "patient" session attribute. The
 * rows come from ReportsService using the form definition found at observationFormName, and the
 * patient is then written back onto the application object. Output goes to the general reports
 * view, or with view=csv to a CSV file instead.
 */
package com.ralvovio.emdt.reports.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.reports.services.ReportsService;
import com.ralvovio.emdt.spring.views.CSVView;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.referrals.util.ReferralsUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ObservationReportController {
	private static final Logger log = LoggerFactory.getLogger(ObservationReportController.class);
	protected String htmlView = "/emdt/generalReportsView";

	@Autowired
	protected ReportsService reportsService;

	/**
	 * Path looked up in the application's form domain to get the observation FormDefinition passed
	 * to the report query.
	 */
	protected String observationFormName = "/EMDT/ChemoG1/ChemoF19";

	@RequestMapping(value = "/emdt/observationReport.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap model, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		log.debug("Start ObservationReportController..");
		String view = htmlView;
		String title = "Observations Report";
		Object[] results = null;
		
		HttpSession session = request.getSession();
		// The session must hold an EMDTApplication under "emdt", because app is dereferenced on
		// the next line.
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		Patient patient = app.getPatient();
		if (patient == null) {
			if (session.getAttribute("patient") != null) {
				patient = (Patient) session.getAttribute("patient");
			}
		}
		// A null patient also reaches the else branch below, so this message is then replaced by
		// the one set there.
		if ((request.getParameter("hospitalNo") != null) && (patient == null)) {
			String errorMsg = "No patient was found with hospital number " + request.getParameter("hospitalNo");

			request.setAttribute("errorMsg", errorMsg);
		}
		Integer patientId = (patient != null) ? patient.getId() : null;
		if ((patientId != null) && !patientId.equals("")) {
			FormDefinition formDefinition = (FormDefinition) app.getFormDomain().find(observationFormName);
			results = reportsService.getPatientObservationReport(patient, formDefinition);
		} else {
			log.error("Patient is null or empty.");
			String errorMessage = ReferralsUtil.getMessage("error.audit.patientId.empty");
			request.setAttribute("errorMsg", errorMessage);

		}

		// Stores the patient back on the application, so a patient found only through the
		// "patient" attribute is held there for later requests.
		app.setPatient(patient);
		session.setAttribute("emdt", app);

		model.put("results", results);
		model.put("title", title);
		request.setAttribute("title", title);

		if ("csv".equals(request.getParameter("view"))) {
			model.put("filename", title + ".csv");
			CSVView.downloadCSV(model, response);
			return null;
		}
		log.debug("End ObservationReportController..");
		return view;
	}
}
