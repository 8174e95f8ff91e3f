/*
 * Sets or clears the summary id on the session's current meeting from the summaryId parameter,
 * after a role check. It saves only when the value changes. It then builds the consultation note
 * for the meeting's current item, has EmdtUtil validate it and put it in the model, and returns
 * the patient-summary or patient-list view.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ChangeMeetingSummary {
	
	/**
	 * The two view names the handler can return.
	 */
	private String patientList = "/meetings/viewPatients";
	private String patientSummary = "/meetings/viewMeetingPatientSummary";
	
	@Autowired
	private MeetingService meetingService;
	
	@RequestMapping(value = "/meetings/changeSummary.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		
		boolean allowMeetingSummary = ((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN","ROLE_MANAGEMENT");
		if (!allowMeetingSummary) throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");	
		
		final String summaryId = request.getParameter("summaryId");
		
		final HttpSession session = request.getSession();
		final EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		
		Meeting m = app.getCurrentMeeting();
		
		boolean save = false;
		
		// A missing or empty summaryId clears the summary and always saves.
		if (StringUtils.isEmpty(summaryId)) {
			m.setSummaryId(null);
			save = true;
		} else {
			try {
				Integer id = Integer.valueOf(summaryId);
				// Saves only on a change. For example, with a current id of 5, "5" saves nothing
				// and "6" sets 6 and saves.
				if (!id.equals(m.getSummaryId())) {
					save = true;
					m.setSummaryId(id);
				}								
			} catch (RuntimeException e) {
				// a non-numeric summary id leaves the meeting unchanged
			}
		}	 
		
	    if (save)  meetingService.saveOrUpdate(m);
	    
		FormDomain formDomain = app.getFormDomain();
		// Built for the current meeting's current item, using the servlet context's real root path
		// and the current user.
		ConsultationNoteForm consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote( app.getCurrentMeeting(), app
				.getCurrentMeeting().getCurrentItem(), formDomain, session
				.getServletContext().getRealPath("/"), app.getCurrentUser());
		
		EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, app,	consultationNoteForm);
	    
	    String forward = request.getParameter("forward");
	    // Defaults to "patientList"; any value other than "patientSummary" returns the patient
	    // list view.
	    if (forward == null) forward = "patientList";
		
		return forward.equals("patientSummary") ? patientSummary : patientList;
	}


}
