/*
 * Handles GET navigation between meetings and between the items of the session's current meeting,
 * working on the EMDTApplication in the HTTP session. Action nextMeeting or previousMeeting loads
 * the meeting named by parameter id and makes it current. The other actions step to the next or
 * previous item and refresh the care spell, pathology forms, consultation note and imaging status.
 * Both paths then set the session patient from the current item and attach the meeting responses
 * before rendering the patient view. getNextItem and getPreviousItem wrap around at the ends of
 * the item list.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.pathologyFeed.util.SpirePathologyUtil;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class NavigateMeetingController {

	private static final Logger log = LoggerFactory.getLogger(NavigateMeetingController.class);

	@Autowired private ConsultationNoteService consultationNoteService;
	@Autowired private PathologyFeedsLookUpService pathologyFeedsLookUpService;
	@Autowired private MeetingService meetingService;
	@Autowired private AccessControlService accessControlService;

	@RequestMapping(value = {"/meetings/navigateMeeting.form" }, method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request) throws Exception {

		log.debug("Start of  NavigateMeetingController:handleRequestInternal()");

		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		ConsultationNoteForm consultationNoteForm = null;
		// This accepts one more role, ROLE_MANAGEMENT, than the resume controller does.
		if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

		String actionRequired = request.getParameter("action");
		// id is used only when the action changes meetings.
		String meetingGuid = request.getParameter("id");
		MeetingItem meetingItem = null;

		if (actionRequired.equals("nextMeeting") || actionRequired.equals("previousMeeting")) {
			//change meeting
			Meeting meeting = meetingService.loadByGuid(meetingGuid);
			// Access is checked against the loaded meeting and its own current item before that
			// meeting replaces the session's current meeting.
			if (meeting != null && !accessControlService.meetingAccess(app.getCurrentUser(), meeting, meeting.getCurrentItem())) {
				throw new AccessDeniedException("Privilege violation: user does not have access to patient");
			}
			// The meeting-change path skips the pathology, note and imaging refresh and goes
			// straight to the patient and response setup below.
			app.setCurrentMeeting(meeting);
		} else if (app.getCurrentMeeting() == null) {
			return "/meetings/meetingHistory";
		} else {
			// Any other action leaves meetingItem null. The current item then stays unchanged, but
			// the page data below is still refreshed.
			if (actionRequired.equals("nextMeetingItem")) {
				meetingItem = getNextItem(app.getCurrentMeeting());
			} else if (actionRequired.equals("previousMeetingItem")) {
				meetingItem = getPreviousItem(app.getCurrentMeeting());
			}
			if (meetingItem != null) {
				if (!accessControlService.meetingAccess(app.getCurrentUser(), app.getCurrentMeeting(), meetingItem)) {
					throw new AccessDeniedException("Privilege violation: user does not have access to patient");
				}
				app.getCurrentMeeting().setCurrentItem(meetingItem);
				//set current carespell
				List<CareSpell> csList = meetingItem.getPatientDiscussed().getCareSpells();
				if (csList != null && csList.size() > 0) {
					log.debug("Setting current carespell to first for patient ");
					app.setCurrentCareSpell(csList.get(0));
				} else {
					log.error("Panic - no carespell found for patient " + meetingItem.getPatientDiscussed());
				}
			}

			FormDomain formDomain = app.getFormDomain();

			try {

				// The properties file is read on every request. The feed update runs only when
				// SpirePathologyUtil reports the feed as enabled, and failures are only logged.
				Properties props = PropertiesUtils.getPropertyFile("pathologyfeed.properties");
				SpirePathologyUtil spirePathologyUtil = new SpirePathologyUtil(props);
				if (spirePathologyUtil.isEnabled()) {
					pathologyFeedsLookUpService.updatePathologyForms(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed(),
							app.getCurrentUser(), app.getCurrentCareSpell(), app.getCurrentMeeting(), app.getFormDomain());
				}

			} catch (Exception e) {
				log.warn("Unable to update pathology feed: " + e);
			}

			consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(app.getCurrentMeeting(),
					app.getCurrentMeeting().getCurrentItem(), formDomain, session.getServletContext().getRealPath("/"), app.getCurrentUser());

			// The note check and imaging status are set only when the meeting has a current item.
			if (app.getCurrentMeeting().getCurrentItem() != null) {
				EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, app, consultationNoteForm);
				List<ImagingStatusDTO> imagingStatusList = MeetingUtils.imagingRecord(formDomain, app.getCurrentMeeting().getCurrentItem());
				String imagingEnabled = WebApp.properties.getProperty("emdt.meeting.imaging.enabled");
				request.setAttribute("imagingEnabled", imagingEnabled);
				request.setAttribute("imagingStatusList", imagingStatusList);
			}

		}

		// Runs for both the meeting-change and item-change paths, so the session patient always
		// follows the current item.
		if (app.getCurrentMeeting().getCurrentItem() != null) {
			app.setPatient(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed());
		}

		if (app.getCurrentMeeting().getCurrentItem() != null && !app.getCurrentMeeting().getItems().isEmpty()) {
			// Responses are listed for the session's current care spell, which the item-change
			// path may just have replaced.
			List<ConsultationNote> responseForms = consultationNoteService.list(app.getCurrentCareSpell(), ReferralsUtil.getUniquePath() + "Response");
			meetingService.setMeetingResponses(app.getCurrentMeeting().getCurrentItem(), responseForms);
		}

		log.debug("end of  NavigateMeetingController:formBackingObject()");
		return "/meetings/viewPatients";
	}

	/**
	 * Finds the current item in a copy of the meeting's items by id and takes the one before it,
	 * wrapping from the first item to the last. For example, with [a, b, c], current a gives c and
	 * current c gives b. With no current item, the last item is used. If the current id is not in
	 * the list, previousItem stays null.
	 */
	public MeetingItem getPreviousItem(Meeting currentMeeting) {
		MeetingItem previousItem = null;
		if (currentMeeting != null) {
			MeetingItem currentItem = currentMeeting.getCurrentItem();
			List<MeetingItem> items = new ArrayList<MeetingItem>(currentMeeting.getItems());
			if (currentItem != null) {
				for (int i = 0; i < items.size(); i++) {

					if (currentItem.getId().equals(items.get(i).getId())) {
						if ((i - 1) < 0) {
							previousItem = items.get(items.size() - 1);
							break;
						} else {
							previousItem = items.get(i - 1);
							break;
						}
					}
				}
			} else {
				if (items.size() > 0) {
					previousItem = items.get(items.size() - 1);
				}
			}
			// The returned item is the one reloaded by guid with its blog items set, not the list
			// element.
			if (previousItem != null) {
				previousItem = meetingService.loadItemAndSetBlogItems(currentMeeting, previousItem.getGuid());
			}
		}
		return previousItem;

	}

	/**
	 * Finds the current item by id and takes the one after it, wrapping from the last item to the
	 * first. For example, with [a, b, c], current b gives c and current c gives a. With no current
	 * item, the first item is used. If the current id is not found, nextItem stays null.
	 */
	public MeetingItem getNextItem(Meeting currentMeeting) {
		MeetingItem nextItem = null;
		if (currentMeeting != null) {
			MeetingItem currentItem = currentMeeting.getCurrentItem();
			List<MeetingItem> items = new ArrayList<MeetingItem>(currentMeeting.getItems());
			if (currentItem != null) {
				for (int i = 0; i < items.size(); i++) {

					if (currentItem.getId().equals(items.get(i).getId())) {
						if ((i + 1) < items.size()) {
							nextItem = items.get(i + 1);
							break;
						} else {
							nextItem = items.get(0);
							break;
						}
					}
				}
			} else {
				if (!items.isEmpty()) {
					nextItem = items.get(0);
				}
			}
			// Reloads the chosen item by guid so that its blog items are set before the caller
			// makes it current.
			if (nextItem != null) {
				nextItem = meetingService.loadItemAndSetBlogItems(currentMeeting, nextItem.getGuid());
			}
		}
		return nextItem;

	}


}
