/*
 * Shows the transfer history of one referral's images. With noteId and accNum present, it fetches
 * the ImageTransferLog records for that pair. It flattens each record into five parallel string
 * lists (date, description, error, method and user name) and stores them in an ImageTransferLogDTO
 * under "imageTransLogDTO" for the /referrals/imageTransferLog view. If either parameter is
 * missing, a localized errorMsg goes on the request instead, and the view still receives an empty
 * DTO.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.entities.User;
import com.ralvovio.entities.imaging.ImageTransferLog;
import com.ralvovio.referrals.dto.ImageTransferLogDTO;
import com.ralvovio.referrals.service.ImageTransferLogService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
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
 * This controller class is used for displaying the image transfer information
 */

@Controller
public class ImageTransferLogController  {

	private static final Logger log = LoggerFactory.getLogger(ImageTransferLogController.class);
	
	@Autowired
    private ImageTransferLogService imgTransLogservice;
	
	@Autowired
	private UserService userService;

	@RequestMapping(value = "/referrals/imageTransferLog.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request) throws Exception {
		log.debug("Entering formBackingObject of ImageTransferLogController.");
		ImageTransferLog imgLog;
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if ( !webapp.isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT", "ROLE_REFERRAL"))
			throw new AccessDeniedException("Privilege violation");
		// Creating the log POJO to show the contents in the view.
		ImageTransferLogDTO imgLogDto = new ImageTransferLogDTO();
		String strNoteId = request.getParameter("noteId");
		String accessionNum = request.getParameter("accNum");

		// Both parameters must be non-null and non-empty. A value of only spaces still counts as
		// present.
		if (strNoteId == null || strNoteId.length() == 0 || accessionNum == null || accessionNum.length() == 0) {
			log.error("Either accession number or note id is empty.");
			String errorMessage = ReferralsUtil.getMessage("error.imagestatus.accession.or.note.empty");

			request.setAttribute("errorMsg", errorMessage);
		} else {
			request.setAttribute("accessionNum", accessionNum);

			// noteId must parse as an int. A non-numeric value throws NumberFormatException out of
			// the handler before the DTO is filled.
			List<ImageTransferLog> imgLogRecord = imgTransLogservice.getImageTransferLog(accessionNum, Integer.parseInt(strNoteId));

			// SimpleDateFormat is not thread-safe, so one is made per request. The pattern gives
			// the day, short month name, four-digit year and 24-hour time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
			if (imgLogRecord != null) {
				List<String> eventDates = new ArrayList<String>();
				List<String> eventDescs = new ArrayList<String>();
				List<String> errorMessages = new ArrayList<String>();
				List<String> transferMethods = new ArrayList<String>();
				List<String> userNames = new ArrayList<String>();


				// Each list gets exactly one entry per record, in the service's order, so index i
				// in all five lists describes the same log row.
				for(Iterator<ImageTransferLog> it = imgLogRecord.iterator(); it.hasNext();)	{
					imgLog= it.next();
					String eventDate =  dateFormat.format(imgLog.getEventDate());
					eventDates.add(eventDate);
					eventDescs.add(imgLog.getEventDescription());
					errorMessages.add(imgLog.getErrorDescription());
					transferMethods.add(imgLog.getTransferMethod());
					Integer userId = imgLog.getUserId();
					String userName = null;
					// A null user id shows as "System". An id with no matching user shows as, for
					// example, "Unknown (id=42)". Every record that has an id costs one
					// userService lookup.
					if (userId != null)	{
						User user = userService.loadUserById(userId);
						if (user != null) {
							userName = user.getFullName();
						} else {
							// In case if there is no reference of user in user table.
							userName = "Unknown (id=" + userId.toString() + ")";
						}
					}
					if (userName == null) {
						userName= "System";
					}
					userNames.add(userName);
				}

				// Setting the DTO with the values collected from the log records.
				imgLogDto.setEventDates(eventDates);
				imgLogDto.setEventDescriptions(eventDescs);
				imgLogDto.setErrorMessages(errorMessages);
				imgLogDto.setTransferMethods(transferMethods);
				imgLogDto.setUserNames(userNames);
			}
		}

		log.debug("Exiting formBackingObject of ImageTransferLogController.");
		// The DTO goes on the model on every path, so the view receives it even when its lists
		// were never set.
		modelMap.put("imageTransLogDTO", imgLogDto);
		return "/referrals/imageTransferLog";
	}
}
