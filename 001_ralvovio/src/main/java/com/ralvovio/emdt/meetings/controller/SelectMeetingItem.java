/*
 * Switches the session's current meeting and item to the ones requested and prepares the page for
 * the patient under discussion. Optional "id" (meeting GUID) and "itemId" (item GUID) parameters
 * choose what is loaded into the shared EMDTApplication session object. AccessControlService then
 * checks that the user may see it. On success the handler sets the current patient and care spell,
 * starts a background pathology-feed lookup, and fills the model and request with the meeting
 * note, imaging status and response forms before returning "/meetings/viewPatients". Each step
 * reads what earlier steps wrote to that session object, so the order matters.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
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
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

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
public class SelectMeetingItem {

    private static final Logger log = LoggerFactory.getLogger(SelectMeetingItem.class);

    @Autowired
    private ConsultationNoteService consultationNoteService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private PathologyFeedsLookUpService pathologyFeedsLookUpService;

    @Autowired
    private MeetingService meetingService;

    @Autowired
    private AccessControlService accessControlService;

    @RequestMapping(value = "/meetings/selectMeetingItem.form",
            method = {RequestMethod.GET, RequestMethod.POST})
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        log.debug("-- start -- formBackingObject");
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        final HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        FormDomain formDomain = app.getFormDomain();

        // These three attributes are cleared on every entry, before any early return.
        session.removeAttribute("threadid");
        session.removeAttribute("meetingid");
        session.removeAttribute("selectedpatientId");

        // Without a current meeting, the request goes to the meeting history view, since every
        // later step reads from the current meeting.
        if (app.getCurrentMeeting() == null) {
            return "/meetings/meetingHistory";
        }

        // The meeting and item current at entry are kept so they can be restored if the access
        // check below fails.
        Meeting currentMeeting = app.getCurrentMeeting();
        MeetingItem currentItem = currentMeeting.getCurrentItem();

        log.debug("session meetingid parameter is null, using request param");
        // "id" replaces the whole current meeting, and "itemId" is then looked up in whichever
        // meeting is current by then, so the two can arrive together.
        if (request.getParameter("id") != null) {
            String meetingGuid = request.getParameter("id"); // meeting guid
            log.debug("Move to meeting " + meetingGuid);

            Meeting meeting = meetingService.loadByGuid(meetingGuid);
            app.setCurrentMeeting(meeting);
        }
        //meetingItem id gotten as a request param
        if (request.getParameter("itemId") != null) {
            String meetingItemGuid = request.getParameter("itemId"); // meeting item guid
            log.debug("Move to meeting item " + meetingItemGuid + " in current meeting...");

            MeetingItem meetingItem = meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), meetingItemGuid);
            app.getCurrentMeeting().setCurrentItem(meetingItem);
        } else if (app.getCurrentMeeting() != null && app.getCurrentMeeting().getItems() != null && !app.getCurrentMeeting().getItems().isEmpty()) {
            // Without "itemId", a meeting with items moves to its first item; a meeting with no
            // items keeps whatever current item it already had.
            log.info("Meeting in session but no patient specified: go to first patient");
            MeetingItem meetingItem = meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), app.getCurrentMeeting().getItems().get(0).getGuid());
            app.getCurrentMeeting().setCurrentItem(meetingItem);

        } // else current meeting item is returned from session

        // On denial, the meeting current at entry is reloaded by GUID and its earlier item is
        // restored before the exception is thrown, so the session goes back to what the user had
        // before.
        if (!accessControlService
                .meetingAccess(app.getCurrentUser(), app.getCurrentMeeting(), app.getCurrentMeeting().getCurrentItem())) {
            Meeting meeting = meetingService.loadByGuid(currentMeeting.getGuid());
            app.setCurrentMeeting(meeting);
            if (currentItem != null) {
                MeetingItem meetingItem = meetingService.loadItemAndSetBlogItems(app.getCurrentMeeting(), currentItem.getGuid());
                app.getCurrentMeeting().setCurrentItem(meetingItem);
            }
            throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
        }

        if (app.getCurrentMeeting() != null && app.getCurrentMeeting().getCurrentItem() != null) {
            log.info("Setting Current Patient to current meeting item");
            app.setPatient(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed());
            String speciality = app.getCurrentMeeting().getTumourGroup();

            // Get patient again rather than using the one from the meeting item
            Patient myPatient = patientService.getPatientById(app.getPatient().getId());
            app.setPatient(myPatient);

            // The care spell is matched to the meeting's tumour group; only when none matches does
            // MeetingUtils.interPathwaySwitch get a chance to supply one, and it is passed null.
            CareSpell cs = myPatient.getCarespellBySite(speciality);
            if (cs == null) {
                cs = MeetingUtils.interPathwaySwitch(myPatient, cs);
            }

            patientService.evict(myPatient);

            // A null care spell is stored explicitly, so a spell left over from an earlier patient
            // is not kept.
            if (cs != null) {
                log.debug("Setting current carespell to same speciality as meeting - " + cs.getPrimarySite());
                app.setCurrentCareSpell(cs);
            } else {
                log.debug("Not setting current carespell - not found in patient.");
                app.setCurrentCareSpell(null);
            }

            // Run process inside separate thread

            final var feedPatient = app.getCurrentMeeting().getCurrentItem().getPatientDiscussed();
            // The patient, user, care spell and meeting are copied into final locals before the
            // thread starts, so the lookup uses this request's values even if the session object
            // changes afterwards.
            final var feedUser = app.getCurrentUser();
            final var feedCareSpell = app.getCurrentCareSpell();
            final var feedMeeting = app.getCurrentMeeting();
            // The thread is not joined, so the page is returned without waiting for the pathology
            // feed; any exception from the lookup is only logged as a warning.
            new Thread("pathology_feed_lookup") {
                @Override
                public void run() {
                    try {
                        pathologyFeedsLookUpService.updatePathologyForms(feedPatient, feedUser, feedCareSpell, feedMeeting, formDomain);
                    } catch (Exception e) {
                        log.warn("Unable to get pathology feed: " + e, e);
                    }
                }
            }.start();
            log.debug("-- 5");

            ConsultationNoteForm consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(app.getCurrentMeeting(), app.getCurrentMeeting().getCurrentItem(), formDomain, session.getServletContext().getRealPath("/"), app.getCurrentUser());
            EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, app, consultationNoteForm);
        }
        // An empty meeting gets a message instead of imaging data.
        if (app.getCurrentMeeting().getItems().isEmpty()) {
            request.setAttribute("message", "There are no patients in this meeting.");
        } else if (app.getCurrentMeeting() != null) {
            final List<ImagingStatusDTO> imagingStatusList = MeetingUtils.imagingRecord(formDomain, app.getCurrentMeeting().getCurrentItem());
            // The property value is passed to the request unchanged, and is null if the property
            // is not set.
            final String imagingEnabled = WebApp.properties.getProperty("emdt.meeting.imaging.enabled");
            request.setAttribute("imagingEnabled", imagingEnabled);
            request.setAttribute("imagingStatusList", imagingStatusList);
        }

        if (app.getCurrentMeeting() != null && app.getCurrentMeeting().getCurrentItem() != null) {
            // This sets the current patient back to the meeting item's own patient object, in
            // place of the one reloaded through patientService above.
            app.setPatient(app.getCurrentMeeting().getCurrentItem().getPatientDiscussed());
        }

        if (app.getCurrentMeeting() != null && !app.getCurrentMeeting().getItems().isEmpty()) {
            // The response forms are listed for the current care spell, which is null when no
            // spell matched the meeting's tumour group.
            final List<ConsultationNote> responseForms = this.consultationNoteService
                    .list(app.getCurrentCareSpell(), ReferralsUtil.getUniquePath() + "Response");
            this.meetingService.setMeetingResponses(app.getCurrentMeeting().getCurrentItem(), responseForms);
        }

        log.debug("-- end");
        return "/meetings/viewPatients";
    }
}
