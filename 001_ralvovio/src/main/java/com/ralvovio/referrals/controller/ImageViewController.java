/*
 * Answers an image search from the referral pages. It checks roles, reads the patient, accession,
 * date, modality and series parameters, and turns the date strings into Dates. It then asks
 * PACSService for either image series or image studies. Matches go into the model for the
 * jsonTemplate view, and no match leaves a noData flag and a message. Any exception, including a
 * bad date string, is caught and reported as a PACS failure, also through jsonTemplate.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.imaging.pacs.PACSService;
import com.ralvovio.referrals.dto.DcmQrDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Date;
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
 * This controller class is used for displaying the image if found any
 */

@Controller
public class ImageViewController {

	private static final Logger log = LoggerFactory.getLogger(ImageViewController.class);

	@Autowired
	private PACSService pacsService;

	@RequestMapping(value = "/referrals/applet/loadImage.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request) throws Exception {
		log.debug("START:: ImageViewController.handleRequestInternal");
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if ( !webapp.isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT", "ROLE_REFERRAL"))
			throw new AccessDeniedException("Privilege violation");
		String view = null;
		try {
			String accessionNumber = request.getParameter("accessionNumber");
			String patientId = request.getParameter("patientHospitalNumber");
			// Typically for approximate date query
			String studyQueryClause = request.getParameter("searchType");
			String studyStartDateString = request.getParameter("startDate");
			Date studyStartDate = null;
			String studyEndDateString = request.getParameter("endDate");
			Date studyEndDate  = null;
			String patientDobString  = request.getParameter("patientDob");
			String showSeriesParam  = request.getParameter("series");
			String modality  = request.getParameter("modality");

			Date patientDob = null;
			// A date string counts as absent when it is null, blank, or the literal text "null" or
			// "undefined", and it then stays null. Otherwise it must match CalendarUtils.sdf1, or
			// the parse throws into the catch below.
			if (studyStartDateString != null && !"null".equals(studyStartDateString) && !"".equals(studyStartDateString.trim()) && !"undefined".equals(studyStartDateString) ) {
				studyStartDate = CalendarUtils.sdf1.parse(studyStartDateString);
			}
			if (studyEndDateString != null && !"null".equals(studyEndDateString) && !"".equals(studyEndDateString.trim()) && !"undefined".equals(studyEndDateString) )  {
				studyEndDate = CalendarUtils.sdf1.parse(studyEndDateString);
			}
			log.debug("@@ patientDob 1 " + patientDobString);
			if (patientDobString != null && !"null".equals(patientDobString) && !"".equals(patientDobString.trim()) && !"undefined".equals(patientDobString) )  {
				patientDob = CalendarUtils.sdf1.parse(patientDobString);
			}
			// Approximate search needs searchType "approx" in any case and a usable startDate.
			// Otherwise the exact dates parsed above stand.
			if(studyQueryClause != null && studyQueryClause.equalsIgnoreCase("approx") 
					&& studyStartDate != null) {//Approximate date selected.
				// Earliest and latest dates are calculated from the start date parsed above.
				// The start moves back 180 days from the given date. For example, a startDate 200
				// days ago becomes 380 days ago, and this shifted start is the date passed to the
				// PACS query.
				studyStartDate= CalendarUtils.dateAfterSpecifiedDays(-180, studyStartDate);		
				studyEndDate= CalendarUtils.dateAfterSpecifiedDays(180, studyStartDate);
				log.debug("Approximate date search between " + studyStartDateString + " and "+ studyEndDateString);
			}
			List<DcmQrDTO> imageStudyDtoList =  new ArrayList<DcmQrDTO>();

			// series=true in any case switches to a series-level search. Anything else, including
			// no parameter, searches studies. Both calls take the same arguments, with null in the
			// second position.
			if(showSeriesParam != null && showSeriesParam.equalsIgnoreCase("true")) { //Show image series
				imageStudyDtoList = pacsService.searchPacsForImageSeries(patientId, null,patientDob,studyStartDate,modality,accessionNumber);
			} else { //Show image studies
				imageStudyDtoList = pacsService.searchPacsForImageStudies(patientId, null,patientDob,studyStartDate,modality,accessionNumber);
			}
			if ( imageStudyDtoList != null && imageStudyDtoList.size() > 0 ) {
				log.debug("dcmQrDtoPACSList.size()="+imageStudyDtoList.size());
				modelMap.put("requestedFrom", "whatever");
				modelMap.put("dcmQrDTOList", imageStudyDtoList);
				modelMap.put("dcmQrDTOListSize", imageStudyDtoList.size());
				// jsonTemplate is set only on the match and error paths. When there is no match,
				// view stays null and the method returns null.
				view = "jsonTemplate";		
			} else {
				log.warn("no images are available for this accession number '"+accessionNumber+"'");
				modelMap.put("PACSList", "noData"); //No data available.
				modelMap.put("successMsg", "No matching image studies were found in PACS with this criteria");
				view = "jsonTemplate";
			}
		} catch (Exception e) {
			// Everything thrown in the try ends here, so date parse errors and PACS errors look
			// the same. The raw exception message goes to the model, and the request gets the
			// localized tracking-failure text, both under errorMsg.
			log.error("Problem communicating with PACS server: "+e, e);
			modelMap.put("errorMsg", e.getMessage());
			String errorMessage = ReferralsUtil.getMessage("errors.imagestatus.tracking.failure");
			request.setAttribute("errorMsg", errorMessage);
			view = "jsonTemplate";	
		}
		log.debug("END:: ImageViewController.handleRequestInternal");
		return view;
	}
}
