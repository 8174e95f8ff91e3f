/*
 * Builds the referrals user report for POST requests. When both dates are given, it selects the
 * active users holding both required roles and asks ReferralsReportService for one row per user
 * over that range. It then sums the rows' counters into totals. The rows, the raw date strings and
 * the totals go into the model for the referralsUsersReportResult view, and the module parameter
 * is echoed as a request attribute.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;
import com.ralvovio.referrals.service.ReferralsReportService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ReferralsUserReportController {

	private static final Logger log = LoggerFactory.getLogger(ReferralsUserReportController.class);

	@Autowired
	private ReferralsReportService referralsReportService;
	
	@Autowired
	private UserService userService;

	@RequestMapping(value = "/referrals/referralsUsersReport.form", method = { RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.info("Entered ReferralsUserReportController:");
		String startDateOfInfo = request.getParameter("fromDate");
		String endDateOfInfo = request.getParameter("toDate");
		String module = request.getParameter("module");
		request.setAttribute("module", module);
		Date startDate = null;
		Date endDate = null;
		List<ReferralsUserReportDTO> reportList = null;

		// Without both dates no report is run: reportList stays null and every total, including
		// the user count, stays 0.
		if (startDateOfInfo != null && endDateOfInfo != null) {
			// A date that does not match the shared format throws ParseException out of the
			// handler.
			startDate = ReferralFieldConstants.sdf.parse(startDateOfInfo);
			endDate = ReferralFieldConstants.sdf.parse(endDateOfInfo);
			List<User> users = loadBasingStokeClinicians();
			reportList = referralsReportService.referralsUserReport(startDate, endDate, users);
		}
		
		// The user total counts the report rows returned, not the users selected by role.
		Integer totalNumberOfUsers = reportList != null ? reportList.size() : 0;
		Integer totalSignIn = 0;
		Integer totalPatientReferred = 0;
		Integer totalPatientViewed = 0;
		Integer totalResponseSent = 0;
		Integer toatlCompleteReferralsViewed = 0;
		
		// Each counter adds only non-null values, so a null count on a row acts as zero; for
		// example rows with logins 3, null and 2 give totalSignIn 5.
		if(reportList != null && reportList.size() > 0) {
			for (ReferralsUserReportDTO referalUserList : reportList) {
				if(referalUserList.getNumTimesLogged() != null) {
					totalSignIn = totalSignIn + referalUserList.getNumTimesLogged();
				}
				if(referalUserList.getNumPatientsRef() != null) {
					totalPatientReferred = totalPatientReferred + referalUserList.getNumPatientsRef();
				}
				if(referalUserList.getNumPatientsViewed() != null) {
					totalPatientViewed = totalPatientViewed + referalUserList.getNumPatientsViewed();
				}
				if(referalUserList.getNumRespSent() != null) {
					totalResponseSent = totalResponseSent + referalUserList.getNumRespSent();
				}
				if(referalUserList.getNumRefCompleted() != null) {
					toatlCompleteReferralsViewed = toatlCompleteReferralsViewed + referalUserList.getNumRefCompleted();
				}
				
			}
		}
		
		
		// reportList is null here when no dates were given, so the view must handle a missing list
		// as well as an empty one.
		modelMap.put("referralsUserReport", reportList);
		modelMap.put("startDate", startDateOfInfo);
		modelMap.put("endDate", endDateOfInfo);
		modelMap.put("totalNumberOfUsers", totalNumberOfUsers);
		modelMap.put("totalSignIn", totalSignIn);
		modelMap.put("totalPatientReferred", totalPatientReferred);
		modelMap.put("totalPatientViewed", totalPatientViewed);
		modelMap.put("totalResponseSent", totalResponseSent);
		modelMap.put("toatlCompleteReferralsViewed", toatlCompleteReferralsViewed);
		return "referralsUsersReportResult";
	}

	/**
	 * Fetch active users who have both the roles "ROLE_MANAGEMENT" & "ROLE_RECEIVE_REFERRAL"
	 * @return
	 */
	private List<User> loadBasingStokeClinicians() {
		// Only active users are checked, because the list starts from getAllActiveUsers.
		List<User> activeUsersList = userService.getAllActiveUsers();
		List<User> managementClinicians = new ArrayList<User>();
		// A null or empty user list yields an empty result, never null.
		if (activeUsersList != null && activeUsersList.size() > 0) {
			for (User activeUser : activeUsersList) {
				if (activeUser.getRoles() != null && activeUser.getRoles().size() > 0) {
					boolean hasManagementRole = false;
					boolean hasReferralRecipientRole = false;
					// Both role values may appear anywhere in the user's roles and in any order;
					// users with no roles are skipped.
					for (Role role : activeUser.getRoles()) {
						if ("ROLE_MANAGEMENT".equals(role.getValue())) {
							hasManagementRole = true;
						}
						if ("ROLE_RECEIVE_REFERRAL".equals(role.getValue())) {
							hasReferralRecipientRole = true;
						}
					}
					if (hasManagementRole && hasReferralRecipientRole ) {
						managementClinicians.add(activeUser);
					}
				}
			}
		}
		return managementClinicians;
	}
}
