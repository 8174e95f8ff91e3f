/*
 * Builds one of six summary reports for users holding ROLE_EMDT, chosen by the numeric task
 * request parameter. Each task gets its row data from ReportsService. Some tasks also get headline
 * counts from ManagementReportsService, limited to the previous calendar month. All of it goes
 * into the model. Every task renders through the same general reports view, or with view=csv is
 * streamed as a CSV download instead.
 */
package com.ralvovio.emdt.reports.controller;

import com.ralvovio.emdt.reports.services.ReportsService;
import com.ralvovio.emdt.services.ManagementReportsService;
import com.ralvovio.emdt.spring.views.CSVView;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class GeneralReportsController {

	protected String htmlView = "/emdt/generalReportsView";

	@Autowired
	protected ReportsService reportsService;

	@Autowired
	private ManagementReportsService managementReportsService;

	@RequestMapping(value = "/emdt/generalReports.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap model, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
		// The session must already hold a WebApp under "webapp". The role check runs before any
		// parameter is read, so a caller without ROLE_EMDT gets AccessDeniedException and no query
		// runs.
		WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
		if (!webApp.isAnyRoleGranted("ROLE_EMDT")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String view = htmlView;
		String title = null;
		// A missing or non-numeric task throws NumberFormatException. A number outside 1 to 6
		// matches no case and leaves results and title null.
		int task = Integer.parseInt(request.getParameter("task"));

		Object[] results = null;

		// Works out the previous month's bounds from today. The add steps back one month, clamping
		// the day when the earlier month is shorter. Setting day 1 and start of day gives the
		// lower bound. getActualMaximum then picks 28, 29, 30 or 31, and end of day gives the
		// upper bound. Tasks 1 and 6 pass both dates to their count queries.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		CalendarUtils.setStartOfDay(calendar);

		Date firstDateOfPreviousMonth = calendar.getTime();

		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

		CalendarUtils.setEndOfDay(calendar);

		Date lastDateOfPreviousMonth = calendar.getTime();

		switch (task) {
		case 1:
			results = reportsService.getPatientReportByMonth();
			Integer numberOfPatients  = managementReportsService.getNumberOfPatients();
			Integer numberOfPatientsInLastMonth = managementReportsService.getNumberOfPatientsAddedPreviousMonth(firstDateOfPreviousMonth, lastDateOfPreviousMonth);
			Integer numberOfReferralsInLastMonth = managementReportsService.getNumberOfReferralsPreviousMonth(firstDateOfPreviousMonth, lastDateOfPreviousMonth);
			
			model.put("numberOfPatients", numberOfPatients);
			model.put("numberOfPatientsInLastMonth", numberOfPatientsInLastMonth);
			model.put("numberOfReferralsInLastMonth", numberOfReferralsInLastMonth);
			title = "Patients Report";
			
			title = "Patients Report";
			break;
		case 2:
			results = reportsService.getPatientInMeetingReportByMonth();
			title = "Patients Added to Meeting Report";
			break;
		case 3:
			results = reportsService.getHospitalCreatedReport();
			title = "Hospitals Created Report";
			break;
		case 4:
			title = "Referral Pathway Added Report"; 
			results = reportsService.getReferralPathwaysAddedToSystemReport();
			break;
		case 5:
			Integer numberOfUserAccounts = managementReportsService.getNumberOfUserAccounts();
			model.put("numberOfUserAccounts", numberOfUserAccounts);			
			results = reportsService.getUsersAddedToSystemReport();
			title = "Report Of Users Added ";
			break;
		case 6:
			title = "Report of Users Logged In";
			results = reportsService.getUsersLoginReport("User LogIn");
			Integer numberOfUserLogins = managementReportsService.getNumberOfUserLoginsPreviousMonth(firstDateOfPreviousMonth, lastDateOfPreviousMonth);
			// The rows the service returns for the most active login accounts in that month are
			// put in the model as top10List.
			List<Object[]> top10List = managementReportsService.getTopTenActiveLoginAccountsPreviousMonth(firstDateOfPreviousMonth, lastDateOfPreviousMonth);
			model.put("numberOfUserLogins", numberOfUserLogins);
			model.put("top10List", top10List);
			break;
		}
		model.put("results", results);
		model.put("title", title);
		request.setAttribute("title", title);

		// With view=csv the file name is the title plus .csv, so a task that matched no case gives
		// a name built from a null title. No view follows the download.
		if ("csv".equals(request.getParameter("view"))) {
			model.put("filename", title + ".csv");
			CSVView.downloadCSV(model, response);
			return null;
		}

		return view;
	}
}
