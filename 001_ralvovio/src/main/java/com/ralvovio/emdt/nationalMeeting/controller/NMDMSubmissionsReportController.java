/*
 * Handles a POSTed date range and report type and turns them into one of three report pages. The
 * submitted dates are echoed back to the model first. If either date is missing, an error is set
 * and the form page is shown again. Otherwise both dates are parsed with the shared date format,
 * and the submissions report service is asked for a detailed, summary or per-user statistics
 * result. For user statistics the controller also adds up each per-user counter across the
 * returned rows, so the result page can show totals beside the rows.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.nationalMeeting.services.NMDMSubmissionsReportService;
import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This class acts as a controller for NMDM submissions reports.
 * 
 */
@Controller
public class NMDMSubmissionsReportController {
	
	private static final Logger log = LoggerFactory.getLogger(NMDMSubmissionsReportController.class);
	
	@Autowired
	private NMDMSubmissionsReportService nmdmSubmissionsReportService;
	
	/**
	 * Single POST entry point for the report form. The returned string is a view name: the form
	 * page by default, or one of three result pages once a report type matches.
	 */
	@RequestMapping(value = "/nationalMDT/nmdmSubmissionsReport.form", method = RequestMethod.POST)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("Entering NMDMSubmissionsReportController..");
		DetailReportListDTO results = null;
		// the report page itself, shown again with the error when the dates are missing
		String view="nmdmSubmissionsReport";
		String startDateOfInfo = request.getParameter("fromDate");
		String endDateOfInfo = request.getParameter("toDate");
		String reportType = request.getParameter("reportType");
				
		// The report type goes on the request, not the model, while the dates go in the model; all
		// three are set before the date check, so a re-shown form still carries them.
		request.setAttribute("reportType",reportType);
		modelMap.put("fromDate", startDateOfInfo); //adds it back to jsp.
		modelMap.put("toDate", endDateOfInfo);
		// A null or empty value for either date sends the form back with the error, and no parsing
		// or service call is made.
		if (startDateOfInfo == null || endDateOfInfo == null || startDateOfInfo.isEmpty() || endDateOfInfo.isEmpty()) {
			modelMap.put("error", "Please enter a date reange to view the results");
		} else { 
			// A date that does not match the shared format makes parse throw a ParseException,
			// which leaves through the method's throws clause.
			Date startDate = ReferralFieldConstants.sdf.parse(startDateOfInfo);
			Date endDdate = ReferralFieldConstants.sdf.parse(endDateOfInfo);
			// A report type other than these three exact, case-sensitive strings leaves the view
			// as the form page with no results.
			if (reportType.equals("Detailed")) {
				results = nmdmSubmissionsReportService.getDetailedReport(startDate,endDdate);
				view="nmdmSubmissionsDetailedReportResult";
				modelMap.put("detailReportListDTO",results);
			}else if (reportType.equals("Summary")) {
				results = nmdmSubmissionsReportService.getSummaryReport(startDate,endDdate);
				view="nmdmSubmissionsSummaryReportResult";
				modelMap.put("detailReportListDTO",results);
			}else if(reportType.equals("User Statistics")){
				List<ReferralsUserReportDTO> result = nmdmSubmissionsReportService.getUserStatisticsReport(startDate,endDdate);
				modelMap.put("referralsUserReport",result);
				view="nmdmSubmissionsUserReportResult";
				
				Integer totalNumberOfUsers = result.size();
				Integer totalSignIn = 0; 
				Integer totalPatientReferred = 0; 
				Integer totalPatientViewed =0; 
				Integer totalResponseSent =0; 
				Integer toatlCompleteReferralsViewed =0; 
				Integer totalAssigned = 0;
				Integer totalIncomplete = 0;
				
				// The eight totals are put in the model only when the list has rows, so an empty
				// list gives the page none of them, not even a user count of zero.
				if(result!= null && result.size()>0){
					for (ReferralsUserReportDTO referalUserList  : result) {
						// A null counter is skipped, so it counts as zero; for example, two users
						// who logged in 3 times and null times give a totalSignIn of 3.
						if(referalUserList.getNumTimesLogged()!= null){
							totalSignIn =  totalSignIn+referalUserList.getNumTimesLogged();
						}if(referalUserList.getNumincompleteNmdmSubmission()!= null){
							totalIncomplete =  totalIncomplete+referalUserList.getNumincompleteNmdmSubmission();
						}if(referalUserList.getNumPatientsRef()!= null){
							totalPatientReferred =  totalPatientReferred+referalUserList.getNumPatientsRef();
						}if(referalUserList.getNumPatientsViewed()!= null){
							totalPatientViewed =  totalPatientViewed+referalUserList.getNumPatientsViewed();
						}if(referalUserList.getNumRespSent()!= null){
							totalResponseSent =  totalResponseSent+referalUserList.getNumRespSent();
						}if(referalUserList.getNumRefCompleted()!= null){
							toatlCompleteReferralsViewed =  toatlCompleteReferralsViewed+referalUserList.getNumRefCompleted();
						}if(referalUserList.getNumNmdmSubmissionAssigned()!= null){
							totalAssigned =  totalAssigned+referalUserList.getNumNmdmSubmissionAssigned();
						}
					}
					modelMap.put("totalNumberOfUsers", totalNumberOfUsers);
					modelMap.put("totalIncomplete", totalIncomplete);
					modelMap.put("totalSignIn", totalSignIn);
					modelMap.put("totalPatientReferred", totalPatientReferred);
					modelMap.put("totalPatientViewed", totalPatientViewed);
					modelMap.put("totalResponseSent", totalResponseSent);
					modelMap.put("toatlCompleteReferralsViewed", toatlCompleteReferralsViewed);
					modelMap.put("totalAssigned", totalAssigned);
				}
			}
		}
		log.debug("Exiting NMDMSubmissionsReportController..");
		return view;
	}
}
