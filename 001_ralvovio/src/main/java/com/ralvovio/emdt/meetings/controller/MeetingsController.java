/*
 * Serves the GET request that resumes a meeting, working from the EMDTApplication and WebApp
 * objects kept in the HTTP session. After a role check, the result depends on the session's
 * current meeting. With no current meeting, it either picks a recent meeting (when property
 * emdt.meeting.autoselect.current is true) and redirects to item selection, or shows the meeting
 * history. With a current meeting that has a current item, it refreshes pathology forms, the
 * consultation note, imaging status, the current patient and care spell, and the meeting
 * responses, then renders the patient view. Without a current item, it shows the meeting history.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.MeetingListFilter;
import com.ralvovio.emdt.RecentMeetingFilter;
import com.ralvovio.emdt.dto.MeetingDto;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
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
public class MeetingsController {

	private static final Logger log = LoggerFactory.getLogger(MeetingsController.class);

	/**
	 * Shared by every request this controller serves. formBackingObject reassigns it from the
	 * property before each read, so a value given through the setter is replaced on the next
	 * request that has no current meeting.
	 */
	private boolean prefAutoSelectCurrentMeeting = false;
	@Autowired private ConsultationNoteService consultationNoteService;
	@Autowired private PatientService patientService;
	@Autowired private PathologyFeedsLookUpService pathologyFeedsLookUpService;
	@Autowired private MeetingService meetingService;
	@Autowired private AccessControlService accessControlService;

	/**
	 * Returns one of three views: the meeting history, a redirect to selectMeetingItem.form, or
	 * the patient view. Throws AccessDeniedException when the role or patient access check fails.
	 */
	@RequestMapping(value = "/meetings/resumeMeeting.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

		log.debug("Start of  MeetingsController:handleRequestInternal()");

		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		ConsultationNoteForm consultationNoteForm = null;
		// The role check runs before any session meeting data is read. Any one of the three listed
		// roles is enough.
		if (!webapp.isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		Meeting m = app.getCurrentMeeting();
		// An empty MeetingItem goes into the request first, so the history view also receives a
		// meetingItem attribute.
		MeetingItem meetingItem = new MeetingItem();
		request.setAttribute("meetingItem", meetingItem);

		if (m == null) {
			//gets the users default hospital filter to be selected in the History Of Meeting dropdown filter
			getHospitalDefaultFilterIdSelected(request, app.getCurrentUser());
			//check for current meetings
			Properties props = app.getProperties();
			// A missing property falls back to "false". Boolean.parseBoolean is true only for
			// "true", in any letter case.
			String pref = props.getProperty("emdt.meeting.autoselect.current", "false");
			prefAutoSelectCurrentMeeting = Boolean.parseBoolean(pref);

			if (prefAutoSelectCurrentMeeting) {
				String meetingId = getMeetings(app);
				if (meetingId != null) {
					// The meeting is loaded only when the session's meeting list is not empty.
					// Otherwise m stays null and the method falls through to the history view.
					if (!app.getMeetings().isEmpty()) {

						app.setCurrentMeeting(meetingService.loadByGuid(meetingId));
						m = app.getCurrentMeeting();
						// This is the loaded meeting's own current item, which can be null. It is
						// replaced below when the meeting has items.
						meetingItem = m.getCurrentItem();
						modelMap.addAttribute("meetingItem", meetingItem);
					}

					if (m != null) {
						if (!m.getItems().isEmpty()) {
							// The items are copied into a list so that the first one can be taken
							// by index. The order is whatever getItems iterates in.
							List<MeetingItem> items = new ArrayList<MeetingItem>(m.getItems());
							// Access is checked against the first item before that item becomes
							// current or its patient is stored in the session.
							if (!accessControlService.meetingAccess(app.getCurrentUser(), m, items.get(0))) {
								throw new AccessDeniedException("Privilege violation: user does not have access to patient");
							}
							// The first item is reloaded by guid with its blog items, and the
							// result becomes the meeting's current item.
							app.getCurrentMeeting().setCurrentItem(meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), items.get(0).getGuid()));
							app.setPatient(items.get(0).getPatientDiscussed());
							meetingItem = items.get(0);
							modelMap.addAttribute("meetingItem", meetingItem);
						}

						log.debug("Automatically redirect to meeting in progress");
						// A redirect is returned instead of a view, so selectMeetingItem.form
						// renders the chosen meeting.
						return "redirect:/meetings/selectMeetingItem.form";
					}
				}
			}

			return "/meetings/meetingHistory";
		}

		if (m.getCurrentItem() != null) {
			log.info("meetingItem = " + meetingItem);
			log.debug("Refreshing meeting list..");
			app.setMeetings(null);

			log.debug("Get form domain..");
			FormDomain formDomain = app.getFormDomain();

			// A failed pathology update is only logged as a warning, so the page still renders
			// with the existing forms.
			try {
				log.info("Update pathology forms..");
				pathologyFeedsLookUpService.updatePathologyForms(m.getCurrentItem().getPatientDiscussed(),
						app.getCurrentUser(), app.getCurrentCareSpell(), app.getCurrentMeeting(), app.getFormDomain());
			} catch (Exception e) {
				log.warn("Unable to update pathology feed: " + e);
			}

			// The note is built from the current meeting, its current item, the form domain, the
			// servlet context's real root path and the user.
			consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(app.getCurrentMeeting(), app.getCurrentMeeting().getCurrentItem(), formDomain, session.getServletContext().getRealPath("/"), app.getCurrentUser());
			EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, app, consultationNoteForm);
			List<ImagingStatusDTO> imagingStatusList = MeetingUtils.imagingRecord(formDomain, app.getCurrentMeeting().getCurrentItem());
			String imagingEnabled = WebApp.properties.getProperty("emdt.meeting.imaging.enabled");
			request.setAttribute("imagingEnabled", imagingEnabled);
			request.setAttribute("imagingStatusList", imagingStatusList);
			//set current patient from meeting item
			setCurrentPatientFromMeetingItem(app);
			meetingItem = app.getCurrentMeeting().getCurrentItem();
			modelMap.addAttribute("meetingItem", meetingItem);

			if (!app.getCurrentMeeting().getItems().isEmpty()) {
				List<ConsultationNote> responseForms = new ArrayList<ConsultationNote>();
				// With no care spell, an empty list is still passed to setMeetingResponses.
				if (app.getCurrentCareSpell() != null) {
					responseForms = consultationNoteService.list(app.getCurrentCareSpell(), ReferralsUtil.getUniquePath() + "Response");
				}
				meetingService.setMeetingResponses(app.getCurrentMeeting().getCurrentItem(), responseForms);
			}
			return "/meetings/viewPatients";
		} else {
			//bring up history
			log.debug("Exit of  MeetingsController:handleRequestInternal()");
			return "/meetings/meetingHistory";
		}
	}

	/**
	 * Puts the user's hospital id, converted to a string, into request attribute
	 * hospitalFilterIdSelected, where the history dropdown preselects it.
	 */
	private void getHospitalDefaultFilterIdSelected(HttpServletRequest request, User currentUser) {
		String hospitalFilterIdString = String.valueOf(currentUser.getHospital().getId());
		if (StringUtils.isNotEmpty(hospitalFilterIdString)) {
			request.setAttribute("hospitalFilterIdSelected", hospitalFilterIdString);
		}
	}

	/**
	 * Runs only when the current meeting, its current item and that item's patient all exist. It
	 * reloads the patient by id and picks the care spell whose site matches the meeting's tumour
	 * group. If no care spell matches, the session care spell is cleared.
	 */
	private void setCurrentPatientFromMeetingItem(EMDTApplication app) {
		if (app.getCurrentMeeting() != null && app.getCurrentMeeting().getCurrentItem() != null
				&& app.getCurrentMeeting().getCurrentItem().getPatientDiscussed() != null) {
			log.debug("Setting Current Patient to current meeting item");
			app.setPatient(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed());
			String speciality = app.getCurrentMeeting().getTumourGroup();

			Patient myPatient = patientService.getPatientById(app.getPatient().getId());
			app.setPatient(myPatient);
			// The care spell is read before the patient is evicted, so it comes from the freshly
			// loaded entity.
			CareSpell cs = myPatient.getCarespellBySite(speciality);
			patientService.evict(myPatient);
			if (cs != null) {
				log.debug("Setting current carespell to same speciality as meeting - " + cs.getPrimarySite());
				app.setCurrentCareSpell(cs);
			} else {
				log.debug("Not setting current carespell - not found in patient.");
				app.setCurrentCareSpell(null);
			}
		} else {
			log.warn("Unable to set current patient from meeting");
		}
	}

	/**
	 * Chooses a meeting guid from the user's recent meetings: null when there are none, the only
	 * guid when there is one, and otherwise the first meeting in list order whose end date is now
	 * or later. For example, with [A ended yesterday, B ends tomorrow, C], B is returned. If all
	 * three have ended, C, the last one, is returned.
	 */
	private String getMeetings(EMDTApplication app) {
		MeetingListFilter mlf = new RecentMeetingFilter();
		mlf.setUser(app.getCurrentUser());
		List<MeetingDto> meetings = mlf.getMeetings();

		if (!meetings.isEmpty()) {
			if (meetings.size() == 1) {
				return meetings.get(0).getMeeting_guid();
			} else {

				String meetingId = null;

				for (MeetingDto meeting : meetings) {
					meetingId = meeting.getMeeting_guid();
					// compareTo >= 0 means the meeting ends at or after the current instant.
					if (meeting.getMeeting_endDate().compareTo(new Date()) >= 0) {
						break;
					}
				}
				return meetingId;
			}

		} else {
			return null;
		}
	}

	public void setPrefAutoSelectCurrentMeeting(boolean prefAutoSelectCurrentMeeting) {
		this.prefAutoSelectCurrentMeeting = prefAutoSelectCurrentMeeting;
	}

}
