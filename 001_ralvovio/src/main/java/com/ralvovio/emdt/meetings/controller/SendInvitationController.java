/*
 * Runs the send-invitation page for the meeting held in the session's EMDTApplication, using a
 * post/redirect/get cycle. The GET handler checks roles and, on a fresh visit, builds a new
 * SendInvitationForm around that meeting. On a redirect back, it reuses the form held in the
 * session and clears its prgRedirect flag. The POST handler validates and saves the meeting. Then,
 * depending on the global patient-details setting and the content checkboxes, it either sends
 * emails through saveAndInvite or returns to the form with a message. The form travels between
 * requests as a session attribute and as a flash attribute, and prgRedirect tells the GET which
 * path to take.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.MeetingInvitation;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.MeetingAttendeesForm;
import com.ralvovio.emdt.struts.forms.SendInvitationForm;
import com.ralvovio.emdt.utils.JspToPdfUtils;
import com.ralvovio.emdt.utils.MeetingEmailHelper;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.w3c.dom.Document;

/**
 * Keeps the form in the session between GET and POST, so the POST binds onto the same meeting
 * object the GET loaded.
 */
@SessionAttributes("sendInvitationForm")
@Controller
public class SendInvitationController {

    @Autowired private MeetingService meetingService;

    private static final Logger log = LoggerFactory.getLogger(SendInvitationController.class);

    /**
     * Runs when a handler needs the session-held form but the session no longer has it: it
     * redirects to the same URL and query string and flashes a blank form so the next request
     * starts over.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request,
            final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("sendInvitationForm", new SendInvitationForm());
        return "redirect:" + redirectUrl;
    }

    /**
     * Supplies a new empty form when none is in the session or model; its prgRedirect flag is
     * unset, so the GET treats the visit as fresh.
     */
    @ModelAttribute("sendInvitationForm")
    public SendInvitationForm createFormObject() {
        return new SendInvitationForm();
    }

    @RequestMapping(value = "/meetings/sendInvitationToAttendee.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("sendInvitationForm") SendInvitationForm sif)
            throws Exception {

        log.debug("View Meeting Attendee");

        // The webapp session attribute must be present, and any one of these four roles is enough
        // to open the page.
        if (!((WebApp) request.getSession().getAttribute("webapp"))
                .isAnyRoleGranted(
                        "ROLE_MEETINGS",
                        "ROLE_NMDT_COORD",
                        "ROLE_MEETING_ADMIN",
                        "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException(
                    "Privilege violation: user does not have appropriate roles.");
        }

        // A form flashed by a POST redirect has prgRedirect set and keeps the user's input; any
        // other visit rebuilds the form from the current meeting.
        if (!sif.isPrgRedirect()) {
            sif = new SendInvitationForm();
            Meeting meeting = getMeetingObj(request);
            // With no current meeting there is nothing to invite to, so the user goes back to the
            // attendee view.
            if (meeting == null) {
                modelMap.put("meetingInviteForm", new MeetingAttendeesForm());
                return "redirect:../meetings/viewMeetingAttendee.form";
            }
            // The attendees are read again from the database, as the follow-up mail screen does,
            // so that those added on the attendee screens can be chosen.
            meeting.setAttendees(meetingService.load(meeting.getId()).getAttendees());
            sif.setMeeting(meeting);
            modelMap.put("sendInvitationForm", sif);
        } else {
            // Clearing the flag makes a later plain reload rebuild the form instead of reusing the
            // old input.
            sif.setPrgRedirect(false);
        }
        return "/meetings/sendInvitationToAttendee";
    }

    /**
     * Reads the meeting chosen earlier in the session; the emdt session attribute must be set.
     */
    private Meeting getMeetingObj(HttpServletRequest request) {
        HttpSession session = request.getSession();

        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        return app.getCurrentMeeting();
    }

    @RequestMapping(value = "/meetings/sendInvitationToAttendee.form", method = RequestMethod.POST)
    protected String onSubmit(
            @ModelAttribute("sendInvitationForm") final SendInvitationForm sif,
            HttpServletRequest request,
            SessionStatus status,
            final RedirectAttributes redirectAttributes)
            throws Exception {

        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        // A non-empty string from validate means failure: nothing is saved, and the form is
        // flashed back with prgRedirect set so the GET shows it again with the error.
        String error = sif.validate(request);
        if (StringUtils.isNotEmpty(error)) {
            redirectAttributes.addFlashAttribute("error", error);
            sif.setPrgRedirect(true);
            redirectAttributes.addFlashAttribute("sendInvitationForm", sif);
            return "redirect:" + redirectUrl;
        }
        // The meeting is saved before any email decision, so the edits persist even when no email
        // goes out.
        meetingService.saveOrUpdate(sif.getMeeting());

        boolean includePatientDetails = MeetingInvitation.getIncludePatientDetails();

        // When patient details may be included, at least one content option (overview link,
        // summary id, PDF or file) must be ticked. Otherwise the save stands, no email is sent and
        // the form is shown again. Without patient details, invitations always go out.
        if (includePatientDetails) {
            if (sif.getMeeting().isCbOveriewWithLink()
                    || sif.getMeeting().isCbEmailSummaryId()
                    || sif.getMeeting().isCbAttachPDF()
                    || sif.getMeeting().isCbAttachFile()) {
                saveAndInvite(sif, request, redirectAttributes);
                redirectAttributes.addFlashAttribute("message", "Emails sent");
                return "redirect:../meetings/viewMeetingAttendee.form";
            } else {
                redirectAttributes.addFlashAttribute(
                        "message",
                        "Save successful. No email sent. Please choose the content of the email to send the email.");
                status.setComplete();
                sif.setPrgRedirect(true);
                redirectAttributes.addFlashAttribute("sendInvitationForm", sif);
                return "redirect:" + redirectUrl;
            }
        } else {
            saveAndInvite(sif, request, redirectAttributes);
            return "redirect:../meetings/viewMeetingAttendee.form";
        }
    }

    /**
     * Builds a MeetingInvitation for the form's meeting and may attach a PDF made from a JSP. It
     * then replaces the invitation's attendees with the selected ones who have an email address,
     * sends, and flashes the returned result strings as messageList.
     */
    private void saveAndInvite(
            SendInvitationForm sif, HttpServletRequest request, RedirectAttributes redirectAttributes) {

        List<String> results = new ArrayList<String>();
        HttpSession session = request.getSession();

        EMDTApplication emdtApp = (EMDTApplication) session.getAttribute("emdt");

        MeetingInvitation mi = new MeetingInvitation(sif.getMeeting(), emdtApp);
        if (MeetingInvitation.getIncludePatientDetails() && sif.getMeeting().isCbAttachPDF()) {
            try {
                // If building the PDF throws, the exception is logged at debug level and the
                // invitations are still sent with the upload bytes the meeting already held.
                sif.getMeeting().setUploadFileByteArray(createDefaultJspAttachment(request));
            } catch (Exception e) {
                log.debug("Exception " + e);
            }
        }


        List<Attendee> selectedAttendees = new ArrayList<Attendee>(50);

        MeetingEmailHelper.includeSelectedAttendeeToList(sif, selectedAttendees);

        // Empties the invitation's own attendee list by removing it from itself, so only the
        // attendees picked on this form are invited.
        if (mi.getAttendees() != null) {
            mi.getAttendees().removeAll(mi.getAttendees());
        }

        for (Attendee att : selectedAttendees) {
            // Attendees whose user email is empty are left out, since there is no address to send
            // to.
            if (StringUtils.isNotEmpty(att.getUser().getEmail())) {
                mi.getAttendees().add(att);
            }
        }

        results = mi.sendInvitation(emdtApp.getFormDomain());
        log.debug("Results returned:" + results);
        redirectAttributes.addFlashAttribute("messageList", results);
    }

    /**
     * Opens an HTTP connection to a JSP on the configured server URL, passing this session's id to
     * the connection. It turns the response into XHTML, then into a landscape PDF, and returns the
     * PDF bytes.
     */
    private byte[] createDefaultJspAttachment(HttpServletRequest request) throws Exception {

        String jspUrl = WebApp.properties.getProperty("emdt.meeting.invitation.attachJspToBeConvertedToPdf");

        String defaultUrl = "meetings/MeetingSummary.jsp";
        log.debug("jspUrl is " + jspUrl);
        // A missing or blank property falls back to the meeting summary JSP. The path is then
        // joined to server.url by plain concatenation, with no separator added.
        if (jspUrl == null || jspUrl.trim().equals("")) {
            jspUrl = defaultUrl;
        }

        String urlString = WebApp.properties.getProperty("server.url") + jspUrl;
        log.debug("URL to be converted to PDF is :" + urlString);

        String sessionId = request.getSession().getId();
        HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);

        ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);

        boolean isLandscapePrint = true;

        Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, isLandscapePrint);

        byte[] b = JspToPdfUtils.getByteArray(document, urlString);

        // The connection is closed after the PDF bytes have been produced.
        connection.disconnect();
        return b;
    }
}
