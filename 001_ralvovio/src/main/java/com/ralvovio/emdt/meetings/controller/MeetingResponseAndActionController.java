/*
 * Two JSON endpoints update one item of the session's current meeting and then save the meeting.
 * Each reads the EMDTApplication from the "emdt" session attribute, may reload the current item
 * from the "itemId" parameter, and copies request parameters onto the item. Each then merges the
 * meeting, archives its details with the session id and current user, and sets the application's
 * meetings list to null. updateResponse also writes the response into a consultation note for the
 * current care spell and sets the linked referral's status. Both dereference the current meeting,
 * so one must already be set in the session.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.ReferralsUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class MeetingResponseAndActionController {

	private static final Logger log = LoggerFactory.getLogger(MeetingResponseAndActionController.class);
	
	@Autowired
	private MeetingService meetingService;
	
	@Autowired
	private ConsultationNoteService consultationNoteService;
	
	@Autowired
	private ReferralsPatientService referralsPatientService;
	
	@RequestMapping(value="/meetings/updateResponse.form", method=RequestMethod.POST, produces = "application/json")
	protected @ResponseBody Map<String, Object> updateResponse(HttpServletRequest request) throws Exception {
		
		log.debug("start");
		
		Map<String, Object> modelMap = new HashMap<String, Object>();
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		
		//Retrieve current item
		String meetingItemId = request.getParameter("itemId");
		// Without itemId, the item chosen by an earlier request stays current; the lines below
		// dereference it, so some item must already be current.
		if (meetingItemId != null) {
			app.getCurrentMeeting().setCurrentItem(meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), meetingItemId));
		}
		
		CareSpell cs = app.getCurrentCareSpell();
		Meeting currentMeeting = app.getCurrentMeeting();
		MeetingItem curerntMeetingItem = currentMeeting.getCurrentItem();
		
		// Response notes are found by a form name made of getUniquePath plus "Response". With no
		// care spell the list stays null and no note is written below.
		List<ConsultationNote> responseForms = cs != null ? consultationNoteService.list(cs, ReferralsUtil.getUniquePath() + "Response") : null;
		
		String meetingResponseDateOfInformation = request.getParameter("meetingResponseDateOfInformation");
		String meetingResponseTitle = request.getParameter("meetingResponseTitle");
		String meetingResponseResponsetoPrimaryClinician = request.getParameter("meetingResponseResponsetoPrimaryClinician");
		
		// Each value is passed to the setter as given, so a parameter that is absent from the
		// request arrives as null.
		curerntMeetingItem.getMeetingResponse().setDateOfInformation(meetingResponseDateOfInformation);
		curerntMeetingItem.getMeetingResponse().setResponsetoPrimaryClinician(meetingResponseResponsetoPrimaryClinician);
		curerntMeetingItem.getMeetingResponse().setTitle(meetingResponseTitle);
		
		if (cs != null) {
			ConsultationNote consultatioNoteResponse;

			// Only the first note found is updated. If there is none, a new note is built for the
			// care spell with the same form name, so the next lookup finds it.
			if(responseForms !=null && responseForms.size() > 0){
				consultatioNoteResponse  = responseForms.get(0);
			}else{
				consultatioNoteResponse = new ConsultationNote();
				consultatioNoteResponse.setCreatedByUser(app.getCurrentUser());
				consultatioNoteResponse.setCareSpellId(cs.getId());
				consultatioNoteResponse.setFormName(ReferralsUtil.getUniquePath() + "Response");
			}

			// The note keeps the same three values as the meeting response, under the keys
			// "dateOfInformation", "Response" and "title".
			consultatioNoteResponse.putValue("dateOfInformation", ValueData.getValueData(meetingResponseDateOfInformation, null));
			consultatioNoteResponse.putValue("Response", ValueData.getValueData(meetingResponseResponsetoPrimaryClinician, null));
			consultatioNoteResponse.putValue("title", ValueData.getValueData(meetingResponseTitle, null));
			consultatioNoteResponse.setModifiedByUser(app.getCurrentUser());

			consultationNoteService.saveOrUpdate(consultatioNoteResponse);
		}
		
		// This request attribute holds a different message from the one returned in the JSON body.
		request.setAttribute("responseMessage", "Response is sent to the submitting hospital.");
		
		ReferralDetails referralDetailsObject = cs != null ? cs.getReferralDetails() : null;
		
		if (referralDetailsObject != null) {
			// The status changes only when the care spell has referral details; otherwise only the
			// note and meeting are saved.
			updateReferralDetailsStatus(referralDetailsObject, ReferralsUtil.STATUS_RESPONSE_SENT);
		}

		//Save meeting object
		meetingService.merge(currentMeeting);
		MeetingUtils.archiveMeetingDetails(request.getSession().getId(), app.getCurrentUser(), currentMeeting);
		
        app.setMeetings(null);
		modelMap.put("responseMessage", "Response sent successfully.");
		
		log.debug("end");
		
		return modelMap;
	}

	@RequestMapping(value="/meetings/updateAction.form", method=RequestMethod.POST, produces = "application/json")
	protected @ResponseBody Map<String, Object> updateAction(HttpServletRequest request) throws Exception {

		Map<String, Object> modelMap = new HashMap<String, Object>();
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		
		//Retrieve current item
		String meetingItemGuid = request.getParameter("itemId");
		if (meetingItemGuid != null) {
			app.getCurrentMeeting().setCurrentItem(meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), meetingItemGuid));
		}
		Meeting currentMeeting = app.getCurrentMeeting();
		currentMeeting.getCurrentItem();
		
		//Get action parameters
		boolean patientDiscussed = false;
		// A checkbox counts as checked only when its value equals "on", ignoring case. If the
		// parameter is missing or has any other value, the flag is false, so an unticked box sets
		// the item's flag to false.
		if (request.getParameter("patientDiscussed") != null && request.getParameter("patientDiscussed").equalsIgnoreCase("on")) {
			patientDiscussed = true;
		}
		String meetingItemAction = request.getParameter("meetingItemAction");
		boolean meetingItemActionCompleted = false;
		if (request.getParameter("meetingItemActionCompleted") != null && request.getParameter("meetingItemActionCompleted").equalsIgnoreCase("on")) {
			meetingItemActionCompleted = true;
		}

		//Update action details
		for(MeetingItem item : currentMeeting.getItems()){
			// Items are matched by guid against the raw itemId, ignoring case, and the loop stops
			// at the first match. With no itemId nothing matches, but the meeting is still merged.
			if(item.getGuid().equalsIgnoreCase(meetingItemGuid)){
				item.setMeetingItemAction(meetingItemAction);
				item.setMeetingItemActionCompleted(meetingItemActionCompleted);
				item.setDiscussed(patientDiscussed);
				break;
			}
		}

		//Save meeting object
		meetingService.merge(currentMeeting);
		MeetingUtils.archiveMeetingDetails(request.getSession().getId(), app.getCurrentUser(), currentMeeting);
		
        app.setMeetings(null);
		modelMap.put("actionMessage", "Action is saved successfully.");

		return modelMap;
	}

	/**
	 * Whatever status code is passed is stored and saved; updateResponse passes
	 * STATUS_RESPONSE_SENT.
	 */
	public void updateReferralDetailsStatus(ReferralDetails referralDetails, Integer statusAddedToMeeting) {
		referralDetails.setReferralStatus(statusAddedToMeeting);
		referralsPatientService.saveOrUpdate(referralDetails);
	}
}
