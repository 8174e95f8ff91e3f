/*
 * JSP tag that prepares a meeting item's consultation note for rendering. It uses the meeting and
 * item it was given, or loads the meeting by guid and finds the item among its items. It then asks
 * MeetingUtils for the note form and publishes the result through the session's EMDTApplication,
 * the session and the request. Finally it marks the item as current and loads responses for the
 * care spell chosen by getCurrentCareSpell. Setting an object also records its guid, and setting
 * an id clears the object, so the two stay consistent.
 */
package com.ralvovio.emdt.struts;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetConsultationNoteTag extends TagSupport {
	private static final long serialVersionUID = -2732180396077049048L;
	private static final Logger log = LoggerFactory
			.getLogger(GetConsultationNoteTag.class);

	private Meeting meeting;
	private MeetingItem item;
	private String meetingId;
	private String itemId;
	private MeetingService meetingService;

	@Override
	public int doStartTag() throws JspException {
		// Loading happens only when either object is missing, and then both ids are required;
		// otherwise the tag logs an error and renders nothing.
		if (meeting == null || item == null) {
			if (meetingId != null && itemId != null) {
				meetingService = (MeetingService) SpringApplicationContext
						.getBean("meetingService");
				meeting = meetingService.loadByGuid(meetingId);

				// The item is matched by guid; if no item matches, item keeps its previous value.
				for (MeetingItem meetingItem : meeting.getItems()) {
					if (meetingItem.getGuid().equals(itemId)) {
						item = meetingItem;
						break;
					}
				}
			} else {
				log.error("Meeting can not be empty");
				return SKIP_BODY;
			}
		}

		try {
			HttpServletRequest request = (HttpServletRequest) pageContext
					.getRequest();
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session
					.getAttribute("emdt");
			FormDomain formDomain = app.getFormDomain();

			ConsultationNoteForm consultationNoteForm = MeetingUtils
					.getMeetingItemConsultationNote(meeting, item, formDomain,
					session.getServletContext().getRealPath("/"),
					app.getCurrentUser());
			// This branch runs when the form has a view and that view holds a form; otherwise the
			// request gets showForm set to false.
			if(consultationNoteForm.getView() != null && (consultationNoteForm.getView() == null || consultationNoteForm.getView().getForm() != null)){
				app.setMeetingForm(consultationNoteForm.getView().getForm());
				session.setAttribute("printMeetingNote",
						consultationNoteForm.getNote());
				request.setAttribute("imagingStatusList", new ArrayList<>());
				session.setAttribute("consultationNoteForm",
						consultationNoteForm);

			}else{
				String errorMsg = ReferralsUtil.getMessage("errors.form.create");
				// The error message is set only for meetings that have a non-empty form path.
				if(StringUtils.isNotEmpty(meeting.getFormPath())){
					request.setAttribute("errorMsg", errorMsg);
				}
				request.setAttribute("showForm", false);

			}

			meeting.setCurrentItem(item);
			MeetingUtils.setMeetingResponses(getCurrentCareSpell(), item);

		} catch (Exception e) {
			log.error("GetConsultationNoteTag error", e);
		}

		return SKIP_BODY;
	}
	/**
	 * Returns the first of the patient's care spells whose primary site, or whose referrals
	 * definition speciality, equals the meeting's tumour group, and falls back to the first spell
	 * if none matches. For example, with spells [A with site X, B with site Y], tumour group Y
	 * gives B and group Z gives A. Returns null when the patient has no care spells.
	 */
	private CareSpell getCurrentCareSpell() {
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

	public Meeting getMeeting() {
		return meeting;
	}

	public void setMeeting(Meeting meeting) {
		this.meeting = meeting;
		if (meeting != null) {
			this.meetingId = meeting.getGuid();
		} else {
			this.meetingId = null;
		}
	}

	public MeetingItem getItem() {
		return item;
	}

	public void setItem(MeetingItem item) {
		this.item = item;
		if (item != null) {
			this.itemId = item.getGuid();
		} else {
			this.itemId = null;
		}
	}

	public String getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(String meetingId) {
		this.meetingId = meetingId;
		this.meeting = null;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
		this.item = null;
	}

}
