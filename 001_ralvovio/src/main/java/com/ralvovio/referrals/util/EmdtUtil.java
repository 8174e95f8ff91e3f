/*
 * Keeps eMDT page state in step between the request, the session and the application. One method
 * stores the ids of the patients before and after the current one in the session's display list.
 * The other checks a consultation note form, then either copies its form and note into the
 * application and session or flags an error.
 */
package com.ralvovio.referrals.util;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.service.ReferralSummaryService;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.ui.ModelMap;

public class EmdtUtil {
	
	/**
	 * Stores the previous and next patient ids of the session's display list in the session
	 * 
	 */
	public static void getPrevAndNextPatientId(HttpServletRequest request,HttpSession session,Patient currentPatient) {
		// Nothing is read or written unless a display list is already in the session; otherwise
		// the previous and next ids keep their old values.
		if (session.getAttribute("displayList") != null){
			ReferralSummaryService referralSummaryService = (ReferralSummaryService)SpringApplicationContext.getBean("referralSummaryService");
			assert referralSummaryService != null;
			@SuppressWarnings("unchecked")
			List<String> displayList = (List<String>) session.getAttribute("displayList");
			
			String currentPatientGuid;
			// When the request has an id parameter, the guid is taken from the patientId
			// parameter, so currentPatient is only dereferenced when that parameter is absent.
			if(request.getParameter("id") != null){
				currentPatientGuid = request.getParameter("patientId");
			}else{
				currentPatientGuid = currentPatient.getGuid();
			}
			Map<String,String> prevAndNextPatientIdMap = referralSummaryService.getPrevAndNextPatientId(displayList, currentPatientGuid);
			session.setAttribute("nextPatientId", prevAndNextPatientIdMap.get("nextPatientId"));
			session.setAttribute("previousPatientId", prevAndNextPatientIdMap.get("previousPatientId"));
		}
	}
	public static void validateAndSetMeetingNote(final ModelMap modelMap, HttpServletRequest request, HttpSession session,EMDTApplication app, ConsultationNoteForm consultationNoteForm){
		if(consultationNoteForm.getView() == null || (consultationNoteForm.getView() != null && consultationNoteForm.getView().getForm() == null)){
			String errorMsg = ReferralsUtil.getMessage("errors.form.create");
			// The error text is shown only when the current meeting has a form path, but showForm
			// is set to false either way.
			if(StringUtils.isNotEmpty(app.getCurrentMeeting().getFormPath())){
				request.setAttribute("errorMsg", errorMsg);
			}
			request.setAttribute("showForm", false);
		}else{
			app.setMeetingForm(consultationNoteForm.getView().getForm());
			session.setAttribute("printMeetingNote", consultationNoteForm.getNote());
			request.setAttribute("imagingStatusList", new ArrayList<>());
		}
		// Runs on both branches, so the page and session always get the form, even one that failed
		// the check.
		modelMap.put("consultationNoteForm", consultationNoteForm);
		session.setAttribute("consultationNoteForm", consultationNoteForm);
	}
}
