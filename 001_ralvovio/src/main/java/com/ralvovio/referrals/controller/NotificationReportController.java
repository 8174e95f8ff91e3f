package com.ralvovio.referrals.controller;

import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.ImageTransfersDTO;
import com.ralvovio.referrals.dto.NotificationAcknowledgeReportDTO;
import com.ralvovio.referrals.dto.NotificationEmailReportDTO;
import com.ralvovio.referrals.dto.NotificationReportListDTO;
import com.ralvovio.referrals.service.FrequencyService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NotificationReportController {
	
	@Autowired
	private FrequencyService frequencyService;
	
	private static final Logger log = LoggerFactory.getLogger(NotificationReportController.class);
	
	@RequestMapping(value = "/referrals/notificationReport.form", method = RequestMethod.GET )	
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request)
			throws Exception {
	
		log.info("Entering handleRequestInternal()....");
				
		if( ((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT","ROLE_MANAGEMENT")) {
			NotificationReportListDTO notificationReportListDTO = null;
			HttpSession session = request.getSession();
			
			WebApp webapp = (WebApp)session.getAttribute("webapp");
					
			notificationReportListDTO = frequencyService.getNotificatioReport(webapp.getCurrentUser(), getCurrentUserRole(webapp.getCurrentUser(),webapp));
			
			// A null report leaves the three model keys unset, and the view is still returned.
			if(notificationReportListDTO!=null){
				List<NotificationEmailReportDTO> referralDetails = notificationReportListDTO.getNotificationEmailReportDTO();
				List<NotificationAcknowledgeReportDTO> ackReportDetails = notificationReportListDTO.getNotificationAckReportDTO();
				List<ImageTransfersDTO> imageTransferDetails = notificationReportListDTO.getImageTransfersDTO();
						
				modelMap.put("referralReport",referralDetails);
				modelMap.put("ackReport",ackReportDetails);
				modelMap.put("imageTransfer", imageTransferDetails);
			}
			
			return "notificationReport";
		}
		else{
			throw new AccessDeniedException("Privilege violation");
		}
	}

	/**
	 * Maps the user to "admin", "management" or "referral", tested in that order so the first
	 * match wins: a non-admin who has both management and referrals roles gets "management". If
	 * nothing matches, null is passed on to the service.
	 */
	private String getCurrentUserRole(User user,WebApp webapp) {
		
		String currentUserRole = null;
		
		if(webapp.hasAdminRole(user)){
	
			currentUserRole = "admin";
			
		}else if(!webapp.hasAdminRole(user) && (webapp.isManagementAndAccessToAllPatients() || webapp.isRoleManagement())){ 
			currentUserRole = "management";
			
		}else if(!webapp.hasAdminRole(user) && !webapp.isManagementAndAccessToAllPatients() && webapp.isRoleReferrals()){
			currentUserRole = "referral";
			
		}
		
		return currentUserRole;
	}
	
}
