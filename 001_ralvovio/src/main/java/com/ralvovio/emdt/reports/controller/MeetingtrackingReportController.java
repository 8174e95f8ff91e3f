/*
 * Runs the meeting tracking report, filtered by speciality, clinician and added date taken from
 * GET or POST parameters, and renders it through the meeting tracking result view. The raw filter
 * values go back into the model so the form can show them again. view=csv streams the results as a
 * CSV file instead.
 */
package com.ralvovio.emdt.reports.controller;

import com.ralvovio.emdt.reports.services.ReportsService;
import com.ralvovio.emdt.spring.views.CSVView;
import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class MeetingtrackingReportController {

	protected String csvView = "queryBuilderReportRunnerCSVView";

	@Autowired
	protected ReportsService reportsService;

	@RequestMapping(value = "/emdt/meetingtrackingReport.form", method = {RequestMethod.GET, RequestMethod.POST})
	protected String formBackingObject(final ModelMap modelMap, final HttpServletRequest request, final HttpServletResponse response) throws Exception {

		String title = "Meeting tracking Report";

		String selectedSpeciality = request.getParameter("selectedSpeciality");

		String selectedClinician = request.getParameter("selectedClinician");

		String addedDateString = request.getParameter("addedDate");
		Date addedDate = null;
		// An empty or absent date leaves addedDate null, and null is passed to the service. A
		// non-empty value that ReferralFieldConstants.sdf cannot parse throws ParseException out
		// of the handler.
		if (StringUtils.isNotEmpty(addedDateString)) {
			addedDate = ReferralFieldConstants.sdf.parse(addedDateString);
		}

		Object[] results = reportsService.getPatientMeetingTrackingReport(selectedSpeciality, selectedClinician, addedDate);
		modelMap.put("results", results);
		modelMap.put("title", title);
		request.setAttribute("title", title);
		modelMap.put("selectedSpeciality", selectedSpeciality);
		modelMap.put("selectedClinician", selectedClinician);
		// The unparsed string is stored rather than the Date, so the form shows exactly what the
		// user typed.
		modelMap.put("addedDate", addedDateString);
		if ("csv".equals(request.getParameter("view"))) {
			modelMap.put("filename", title + ".csv");
			CSVView.downloadCSV(modelMap, response);
			return null;
		}
		return "/emdt/meetingTrackingReportResult";
	}
}
