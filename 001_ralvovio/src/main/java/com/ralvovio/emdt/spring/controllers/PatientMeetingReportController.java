/*
 * Builds the printable meeting report for the current patient and one consultation note. After a
 * role check, it looks up the meeting and item by patient id and noteId and makes them current on
 * the session's EMDTApplication. It then attaches the current care spell's response notes to the
 * item and forwards to the print view. Missing input or no match sends the errors view with a
 * message instead.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.SimpleDateFormat;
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
public class PatientMeetingReportController {

    private final static Logger log = LoggerFactory.getLogger(PatientMeetingReportController.class);

    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    @Autowired
    private MeetingService meetingService;

    @Autowired
    private ConsultationNoteService consultationNoteService;

    @RequestMapping(value = "/emdt/patientMeetingReport.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        log.debug("Entered formbacking object of PatientMeetingReportController ");
		if(((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS","ROLE_NMDT_COORD","ROLE_MEETING_ADMIN","ROLE_MANAGEMENT")) {
			HttpSession session = request.getSession();
    		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
    		String noteId = request.getParameter("noteId");
            // Needs both a noteId and a current patient on the application; a non-numeric noteId
            // throws NumberFormatException.
            if (StringUtils.isNotEmpty(noteId) && app.getPatient() !=null) {
                int consultationNoteId = Integer.parseInt(noteId);
                List<Object[]> meetingAndItemList = meetingService.getMeetingByPatientAndNote(app.getPatient().getId(), consultationNoteId);
                if(meetingAndItemList !=null && meetingAndItemList.size()>0) {
                	// Only the first row is used, and each row is read as an Object[] with the
                	// Meeting at index 0 and its MeetingItem at index 1.
                	Meeting meeting = (Meeting)meetingAndItemList.get(0)[0];
	                MeetingItem meetingitem = (MeetingItem)meetingAndItemList.get(0)[1];
	                app.setCurrentMeeting(meeting);
	                // The item is set on the application's current meeting, so the meeting must be
	                // made current first.
	                app.getCurrentMeeting().setCurrentItem(meetingitem);
	                if(!app.getCurrentMeeting().getItems().isEmpty()) {
	                    // Responses are listed only when the meeting has items, using the current
	                    // care spell and a path built from ReferralsUtil.getUniquePath() followed
	                    // by "Response".
	                    List<ConsultationNote> responseForms = consultationNoteService.list(app.getCurrentCareSpell(), ReferralsUtil.getUniquePath() + "Response");
	                	meetingService.setMeetingResponses(app.getCurrentMeeting().getCurrentItem(), responseForms);
	                }
	            	log.debug("Exiting formbacking object of PatientMeetingReportController ");
	        		return "../meetings/printPatientMeetingReport";
                } else {
	        		request.setAttribute("error", "No Meeting Report was Found for this patient");
	        		return "../errors";
                }
            }else {
        		request.setAttribute("error", "Patient or View cannot Be empty");
        		return "../errors";
            }
        } else {
        	throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }
    }
}
