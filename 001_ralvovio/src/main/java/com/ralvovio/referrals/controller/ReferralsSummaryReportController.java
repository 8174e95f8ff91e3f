/*
 * Shows the referral summary report. When both the fromDate and toDate parameters are present, it
 * parses them with the shared date format and asks ReferralsReportService for a
 * DetailReportListDTO over that range; otherwise an empty DTO is shown. The raw date strings and
 * the module parameter are handed back so the view can display them again.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.service.ReferralsReportService;

import jakarta.servlet.http.HttpServletRequest;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ReferralsSummaryReportController {

	private static final Logger log = LoggerFactory.getLogger(ReferralsSummaryReportController.class);

	@Autowired
	private ReferralsReportService referralsReportService;

	@RequestMapping(value = "/referrals/refSummaryReport.form", method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("Entering ReferralsSummaryReportController..");
		String startDateOfInfo = request.getParameter("fromDate");
		String endDateOfInfo = request.getParameter("toDate");
		DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
		// If either date is missing the empty DTO created above is kept, so a first visit to the
		// page shows no rows.
		if (startDateOfInfo != null && endDateOfInfo != null) {
			detailReportListDTO = getDataInDateRange(startDateOfInfo, endDateOfInfo);
		}
		String module = request.getParameter("module");
		request.setAttribute("module", module);
		modelMap.put("detailReportListDTO", detailReportListDTO);
		modelMap.put("fromDate", startDateOfInfo);
		modelMap.put("toDate", endDateOfInfo);
		log.debug("Exiting ReferralsSummaryReportController..");
		return "referralsSummaryReportResult";
	}

	/**
	 * A date string that does not match the shared format throws ParseException, which propagates
	 * out of the handler.
	 */
	private DetailReportListDTO getDataInDateRange(String startDateOfInfo, String endDateOfInfo) throws ParseException {
		log.debug("get data in date reange from date: " + startDateOfInfo + " and to date: " + endDateOfInfo);
		Date date1 = ReferralFieldConstants.sdf.parse(startDateOfInfo);
		Date date2 = ReferralFieldConstants.sdf.parse(endDateOfInfo);
		DetailReportListDTO detailReportListDTO = referralsReportService.listSummaryReport(date1, date2);
		return detailReportListDTO;
	}
}
