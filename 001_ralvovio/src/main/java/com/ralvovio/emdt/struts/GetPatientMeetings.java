/*
 * JSP tag that loads every meeting for the given patient id and exposes the list as the request
 * attribute patientMeetings. For each meeting it first attaches the response consultation notes to
 * every item, using the care spell chosen for that item. If the current user is not an attendee,
 * it then sets each item's patient flag from the application's patient access check. The services
 * are fetched from the Spring context on every call.
 */
package com.ralvovio.emdt.struts;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetPatientMeetings extends TagSupport {
	
	private static final long serialVersionUID = -2732180396077049048L;
	private static final Logger log = LoggerFactory.getLogger(RunSummaryTag.class);
	private Integer patientId;
	private MeetingService meetingService;
	ConsultationNoteService consultationNoteService;
	
	@Override
	public int doStartTag() throws JspException {
		consultationNoteService = (ConsultationNoteService) SpringApplicationContext
				.getBean("consultationNoteService");

		meetingService = (MeetingService) SpringApplicationContext
				.getBean("meetingService");
		
		// A null, zero or negative id stops the tag before any meeting is loaded, so
		// patientMeetings is never set.
		if( patientId == null || patientId <= 0 ){
			log.error("Invalid patient id " + patientId);
			return SKIP_BODY;
		}
		
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpSession session = pageContext.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		List<Meeting> patientMeetings = meetingService.getPatientMeetings(patientId);
		for(Meeting meeting:patientMeetings){
			for (MeetingItem item : meeting.getItems()) {
				List<ConsultationNote> responseForms = consultationNoteService
						.list(getCurrentMeetingItemCareSpell(meeting, item),ReferralsUtil.getUniquePath() + "Response");
				meetingService.setMeetingResponses(item, responseForms);
				
			}
			
			// A user counts as an attendee when an attendee's username equals the current user;
			// null attendees are skipped.
			boolean attendeeFlag = false;
			if (meeting.getAttendees() != null) {
				for (Attendee attendee : meeting.getAttendees()) {
					if (attendee != null && attendee.getUser().getUsername().equals(app.getCurrentUser())) {
						attendeeFlag = true;
						break;
					}
				}
			}
			
			// go through each item to determine if the logged in user has access
			// privileges
			if (!attendeeFlag && meeting.getItems() != null) {
				// For attendees the items keep whatever patient flags they already had; only
				// non-attendees get the flags recomputed, and null items are skipped.
				for (MeetingItem item : meeting.getItems()) {
					if (item == null) {
						continue;
					}
					if (app.isAccessPatient( item.getPatientDiscussed().getId())) {
						item.setPatientFlag(true);
					}
					else {
						item.setPatientFlag(false);
					}
				}
			}
		}
		// The attribute is set even when the patient has no meetings.
		request.setAttribute("patientMeetings", patientMeetings);
		return SKIP_BODY;
	}
	
	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}
	
	/**
	 * Uses the same rule as the consultation note tag: the first care spell whose primary site or
	 * referrals speciality equals the meeting's tumour group, else the first spell, or null when
	 * the patient has none.
	 */
	private CareSpell getCurrentMeetingItemCareSpell(Meeting meeting, MeetingItem item) {
		CareSpell cs = null;
		List<CareSpell> csList = item.getPatientDiscussed().getCareSpells();
		if(csList != null && csList.size() != 0){
			for(CareSpell careSpell: csList){
				if( (StringUtils.isNotEmpty(careSpell.getPrimarySite()) && careSpell.getPrimarySite().equals(meeting.getTumourGroup())) 
						|| (careSpell.getReferralsDefinition() != null && careSpell.getReferralsDefinition().getSpeciality().equals(meeting.getTumourGroup()))  ) {
					cs = careSpell;
					break;
				}
			}
		}
		else{
			log.error("Current meeting patient does not have any carespells!  Why?");
			return cs;
		}

		if(cs == null){
			cs = csList.get(0);
		}
		return cs;
	}
}
