/*
 * Builds a read-only history of every meeting in which one patient was discussed, for users
 * holding any of four meeting roles. The GET handler finds the patient by GUID and loads that
 * patient's meetings. setMeetingDetails then updates the items for that patient in place, using
 * getCurrentMeetingItemCareSpell to choose which care spell's response notes to read. The handler
 * flattens each matching item into a PatientMeetingReportDto, skipping meetings the user may not
 * see, and puts the list on the model for the "patientMeetingHistoryReport" view. The session must
 * already hold the "webapp" and "emdt" attributes.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.dto.PatientMeetingReportDto;
import com.ralvovio.emdt.reports.PatientSummaryReport;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class PatientMeetingHistoryReportController {

    private static final Logger log = LoggerFactory.getLogger(PatientMeetingHistoryReportController.class);

    @Autowired
    private MeetingService meetingService;

    @Autowired
    private ConsultationNoteService consultationNoteService;

    @Autowired
    private PatientSummaryService patientSummaryService;

    @Autowired
    private PatientService patientService;

    @RequestMapping(value = "/meetings/patientMeetingHistoryReport.form", method = RequestMethod.GET)
    protected String formBackingObject(@RequestParam("patient") String patientGuidParam, final ModelMap modelMap,
                                       HttpServletRequest request) throws Exception {
        log.debug("-- start -- formBackingObject");
        // The role check comes before any lookup, so a user with none of the four roles gets
        // AccessDeniedException before any patient data is loaded.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        final HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        Patient patient = patientService.getPatientByGuid(patientGuidParam);
        // userHasAccess is general access to this patient; without it a meeting can still be shown
        // through isAttendee below.
        boolean userHasAccess = app.isAccessPatient(patient.getId());
        List<Meeting> patientMeetings = meetingService.getPatientMeetings(patient.getId());
        // setMeetingDetails changes the loaded items in place, setting responses through
        // meetingService and setting the patient flag, so it has to run before the loop below
        // copies item fields into the DTOs.
        patientMeetings = setMeetingDetails(app, patient, userHasAccess, patientMeetings);
        List<PatientMeetingReportDto> patientMeetingReportDtoList = new ArrayList<>();
        for (Meeting meeting : patientMeetings) {
            // A user without patient access still sees the meetings they are listed as attending;
            // every other meeting is skipped whole.
            if (!userHasAccess && !isAttendee(app, meeting)) {
                continue;
            }
            for (MeetingItem item : meeting.getItems()) {
                // A meeting can carry items for several patients, so only items for this patient
                // become rows; a meeting with two items for the same patient yields two DTOs.
                if (item.getPatientDiscussed().getId().equals(patient.getId())) {
                    PatientMeetingReportDto patientMeetingReportDto = new PatientMeetingReportDto();
                    patientMeetingReportDto.setMeetingId(meeting.getId());
                    patientMeetingReportDto.setItemId(item.getId());
                    patientMeetingReportDto.setMeetingGuid(meeting.getGuid());
                    patientMeetingReportDto.setItemGuid(item.getGuid());
                    patientMeetingReportDto.setMeetingDate(meeting.getDate());
                    patientMeetingReportDto.setMeetingTitle(meeting.getTitle());
                    patientMeetingReportDto.setMeetingSpeciality(meeting.getTumourGroup());
                    patientMeetingReportDto.setMeetingEndDate(meeting.getEndDate());
                    patientMeetingReportDto.setMeetingHospitalName(meeting.getHospital().getHospitalName());
                    patientMeetingReportDto.setNationalMeeting(meeting.getHospital().isVirtualHospital());
                    patientMeetingReportDto.setMeetingLocation(meeting.getLocation());
                    for (Attendee attendee : meeting.getAttendees()) {
                        // The map is keyed by full name, so two attendees with the same full name
                        // share one entry and the later one's value wins; the value is "yes" or an
                        // empty string.
                        patientMeetingReportDto.getAttendeeAttendedMap().put(attendee.getUser().getFullName(), attendee.getAttendedMeeting() ? "yes" : "");
                    }
                    patientMeetingReportDto.setMeetingResponse(item.getMeetingResponse());
                    patientMeetingReportDto.setMeetingItemAction(item.getMeetingItemAction());
                    patientMeetingReportDto.setMeetingItemActionCompleted(item.getMeetingItemActionCompleted());
                    patientMeetingReportDto.setBlogComments(item.getBlogComments());
                    patientMeetingReportDto.setDiscussed(item.isDiscussed());
                    // The summary is loaded and the report view built only for meetings with a
                    // summary id, and this happens again for each matching item of the same
                    // meeting.
                    if (meeting.getSummaryId() != null) {
                        patientMeetingReportDto.setSummaryId(meeting.getSummaryId());
                        PatientSummary patientSummary = patientSummaryService.load(meeting.getSummaryId());
                        PatientSummaryView view = PatientSummaryReport.runMeetingReport(patient.getId(), patientSummary, app.getFormDomain());
                        patientMeetingReportDto.setView(view);
                    }
                    patientMeetingReportDto.setMeetingFormPath(meeting.getFormPath());

                    patientMeetingReportDtoList.add(patientMeetingReportDto);
                }
            }
        }
        modelMap.addAttribute("patientMeetingReportDtoList", patientMeetingReportDtoList);
        log.debug("-- end -- formBackingObject");
        return "patientMeetingHistoryReport";
    }

    /**
     * For each meeting, it finds whether the current user is an attendee and loads response forms
     * for every item about this patient. If the user attends, the item's patient flag is left as
     * loaded; otherwise the flag is set to userHasAccesss. For example, a non-attendee with access
     * gets true and a non-attendee without access gets false. It returns the list it was given.
     */
    private List<Meeting> setMeetingDetails(EMDTApplication app, Patient patient, boolean userHasAccesss, List<Meeting> patientMeetings) {
        for (Meeting meeting : patientMeetings) {
            boolean attendeeFlag = false;
            if (meeting.getAttendees() != null) {
                // A null attendee list counts as no attendance; null entries in the list are
                // skipped.
                for (Attendee attendee : meeting.getAttendees()) {
                    if (attendee != null && attendee.getUser().getUsername().equals(app.getCurrentUser().getUsername())) {
                        attendeeFlag = true;
                        break;
                    }
                }
            }
            for (MeetingItem item : meeting.getItems()) {
                if (item.getPatientDiscussed().getId().equals(patient.getId())) {
                    // The response notes come from the care spell that best matches the meeting's
                    // tumour group, under ReferralsUtil.getUniquePath() plus "Response".
                    final List<ConsultationNote> responseForms = consultationNoteService.list(getCurrentMeetingItemCareSpell(meeting, item),
                            ReferralsUtil.getUniquePath() + "Response");
                    meetingService.setMeetingResponses(item, responseForms);
                    if (!attendeeFlag) {
                        if (userHasAccesss) {
                            item.setPatientFlag(true);
                        } else {
                            item.setPatientFlag(false);
                        }
                    }
                }
            }
        }
        return patientMeetings;
    }

    /**
     * Returns true on the first attendee whose username equals the current user's username; a null
     * attendee list or no match gives false.
     */
    private boolean isAttendee(EMDTApplication app, Meeting meeting) {
        if (meeting.getAttendees() != null) {
            for (Attendee attendee : meeting.getAttendees()) {
                if (attendee != null && attendee.getUser().getUsername().equals(app.getCurrentUser().getUsername())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * It picks the first care spell of the item's patient that matches the meeting's tumour group.
     * A spell matches when its non-empty primary site equals the tumour group, or when its
     * referrals definition's speciality does. For example, with tumour group "Lung", spells
     * [Breast, Lung] give the second spell, and [Breast, Skin] give Breast through the fallback.
     */
    private CareSpell getCurrentMeetingItemCareSpell(Meeting meeting, MeetingItem item) {
        CareSpell cs = null;
        final List<CareSpell> csList = item.getPatientDiscussed().getCareSpells();
        // These asserts are checked only when the JVM runs with assertions enabled; without them
        // an empty list reaches get(0) below and throws IndexOutOfBoundsException.
        assert csList != null;
        assert csList.size() != 0;
        for (CareSpell careSpell : csList) {
            if ((StringUtils.isNotEmpty(careSpell.getPrimarySite()) && careSpell.getPrimarySite().equals(meeting.getTumourGroup())) ||
                    (careSpell.getReferralsDefinition() != null &&
                            careSpell.getReferralsDefinition().getSpeciality().equals(meeting.getTumourGroup()))) {
                cs = careSpell;
                break;
            }
        }
        if (cs == null) {
            cs = csList.get(0);
        }
        return cs;
    }
}
