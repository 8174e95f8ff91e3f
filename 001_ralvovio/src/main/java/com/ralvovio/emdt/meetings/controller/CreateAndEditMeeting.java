/*
 * Shows and saves the meeting edit form, a MeetingForm kept in the HTTP session under
 * "meetingForm" between requests. The GET handler checks roles and then builds a new form for
 * create, edit or clone from the current meeting held by the session's EMDTApplication. If the
 * form instead arrived by flash after a POST, the GET handler reuses it unchanged. The POST
 * handler validates the bound form, runs an update, delete, lock, unlock or cancel action chosen
 * by request parameters, saves through MeetingService and clears the application's cached meetings
 * list. It then redirects back with a flashed form flagged prgRedirect, so the next GET shows that
 * form as it is.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.struts.forms.MeetingForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.InputValidationUtil;
import com.ralvovio.util.MessagesUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeps meetingForm in the session from the GET to the following POST; status.setComplete() in
 * onSubmit removes it after a successful action.
 */
@SessionAttributes("meetingForm")
@Controller
public class CreateAndEditMeeting {
    private static final Logger log = LoggerFactory.getLogger(CreateAndEditMeeting.class);
    /**
     * A Patient may be parked in the session under this key; the create branch takes it once,
     * removes it, and makes it the new meeting's first item.
     */
    public final static String MEETING_PATIENT_SESSION_KEY = "meetingPatient";

    @Autowired
    private MeetingService meetingService;
    @Autowired
    private PatientSummaryService patientSummaryService;
    @Autowired
    private HospitalsService hospitalsService;
    @Autowired
    private ConsultationNoteService consultationNoteService;
    @Autowired
    private PathologyFeedsLookUpService pathologyFeedsLookUpService;
    @Autowired
    private AccessControlService accessControlService;

    /**
     * Runs when a handler needs the session attribute meetingForm and the session has none. It
     * redirects to the same URL with its query string and flashes a blank MeetingForm so the
     * retried request finds one.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("meetingForm", new MeetingForm());
        return "redirect:" + redirectUrl;
    }

    /**
     * Called before the handlers when the model and session hold no meetingForm, so the handlers
     * always receive a non-null form.
     */
    @ModelAttribute("meetingForm")
    public MeetingForm meetingForm() {
        return new MeetingForm();
    }

    /**
     * With prgRedirect set, the form flashed by onSubmit is shown as it is and the flag is
     * cleared. Otherwise a new form is built for the "action" parameter: create starts an empty
     * meeting, edit uses the current meeting, and clone copies it. The "page" parameter selects
     * the tab shown.
     */
    @RequestMapping(value = "/meetings/createAndEditMeeting.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
                                       @ModelAttribute("meetingForm") MeetingForm meetingForm) throws Exception {
        //TODO - consider replacing with a interceptor/spring aop style filter.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_MEETING_ADMIN", "ROLE_MANAGEMENT")) {
            // Reached when the session's WebApp grants none of ROLE_NMDT_COORD, ROLE_MEETING_ADMIN
            // or ROLE_MANAGEMENT.
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // prgRedirect is true only when onSubmit flashed this form before redirecting, so its
        // values and errors must survive this GET.
        if (!meetingForm.isPrgRedirect()) {
            // Replaces the session copy so state left from an earlier meeting is not carried into
            // this one.
            meetingForm = new MeetingForm();
            HttpSession session = request.getSession();
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
            FormDomain formDomain = app.getFormDomain();
            String actionRequired = request.getParameter("action");
            String pageRequired = request.getParameter("page");
            log.info("Edit meeting action: " + actionRequired + " page " + pageRequired);


            // The meeting chosen earlier in the session; null when none is selected, which
            // validateCreateAndEdit rejects for edit and clone.
            Meeting meeting = app.getCurrentMeeting();
            // On rejection the history view is rendered; an "errors" message is set only when the
            // meeting limit is reached.
            if (!validateCreateAndEdit(request, meeting, actionRequired)) {
                return "/meetings/meetingHistory";
            }
            // Create has no existing meeting to check, so only edit and clone go through
            // meetingAccess. Actions are matched by suffix, so any value ending in "create" counts
            // as create here.
            if (!actionRequired.endsWith("create") && !accessControlService.meetingAccess(app.getCurrentUser(), meeting, null)) {
                throw new AccessDeniedException("Privilege violation: user does not have access to meeting.");
            }
            if (actionRequired.endsWith("create")) {
                // Clears the selection so later requests do not act on the meeting that was open
                // before.
                app.setCurrentMeeting(null);
                meeting = new Meeting();
                meeting.setOrganiserEmailAddress(app.getCurrentUser().getEmail());
                if (meeting.getAttendees() == null) {
                    meeting.setAttendees(new HashSet<Attendee>(50));
                }
                // The organiser is added as the first attendee, invited by email.
                Attendee attendee = new Attendee();
                User currentUser = app.getWebApp().getCurrentUser();
                attendee.setUser(currentUser);
                attendee.setInviteMethod("email");
                meeting.getAttendees().add(attendee);
                Patient p = (Patient) session.getAttribute(MEETING_PATIENT_SESSION_KEY);
                if (p != null) {
                    session.removeAttribute(MEETING_PATIENT_SESSION_KEY);
                    MeetingItem item = new MeetingItem();
                    item.setPatientDiscussed(p);
                    meeting.getItems().add(item);
                }
            } else if (actionRequired.endsWith("edit")) {
                String meetingAction = "Meeting Edited";
                String meetingMsg = "Meeting is edited with title  =" + meeting.getTitle();
                // Edit only writes an audit record; the form is reset from the current meeting
                // object itself further down.
                Auditor.logAuditRecords(app.getCurrentUser().getId(), null, meetingAction, meetingMsg, "EMDT", null);
            } else if (actionRequired.endsWith("clone")) {
                String meetingAction = "Meeting Clone";
                String meetingMsg = "Meeting is cloned" + meeting.getTitle();
                Auditor.logAuditRecords(app.getCurrentUser().getId(), null, meetingAction, meetingMsg, "EMDT", null);
                //prepare meeting to clone
                meeting = new Meeting(app.getCurrentMeeting());
            }

            // The "isClosed" request parameter is passed unchanged as reset's third argument.
            String isClone = request.getParameter("isClosed");
            meetingForm.reset(meeting, app.getCurrentUser(),isClone);
            meetingForm.setPatientSummaryList(patientSummaryService.getPatientSummaries());
            meetingForm.setFormDomain(formDomain);
            // Put explicitly so this new instance, not the earlier session copy, is the model's
            // meetingForm.
            modelMap.put("meetingForm", meetingForm);
            modelMap.put("page", pageRequired);
        } else {
            // Cleared so that a later plain GET rebuilds the form instead of reusing this one.
            meetingForm.setPrgRedirect(false);
        }
        return "/meetings/editMeetingOverview";
    }

    @RequestMapping(value = "/meetings/createAndEditMeeting.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("meetingForm") final MeetingForm meetingForm, HttpServletRequest request,
                              BindingResult errors, SessionStatus status, final RedirectAttributes redirectAttributes) throws Exception {
        // Computed first because the success and error paths both redirect to this URL.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        // Cancel leaves before validation, saves nothing and keeps the session form.
        if (request.getParameter("cancelOnly") != null && request.getParameter("cancelOnly").equals(Boolean.TRUE.toString())) {
            return "redirect:/meetings/resumeMeeting.form";
        }
        // The action runs only when this flag is false and validate() returns an empty message;
        // otherwise control goes to the error path at the end.
        boolean invalidInput = InputValidationUtil.isValidRequest(request, errors, meetingForm.getParamsNamesToReplace());
        //TODO - preserve some attributes like isHide attendence etc
        String error = meetingForm.validate(meetingForm);
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        FormDomain formDomain = app.getFormDomain();
        // The form's own meeting object, so the setters below change the same instance that is
        // later saved.
        Meeting meeting = meetingForm.getMeeting();
        // we will create meeting if only there is no error
        if (!StringUtils.isNotEmpty(error) && !invalidInput) {
            // selectedHospital must hold an integer; Integer.parseInt throws NumberFormatException
            // on any other text.
            Hospitals hospital = hospitalsService.getHospitalById(Integer.parseInt(meetingForm.getSelectedHospital()));
            meeting.setHospital(hospital);
            // Each date is overwritten only when the form parsed one; a null keeps the meeting's
            // existing value.
            if (meetingForm.getParsedStartDate() != null) {
                // TODO - check why we need to do this
                meeting.setDate(meetingForm.getParsedStartDate());
            }
            if (meetingForm.getParsedEndDate() != null) {
                meeting.setEndDate(meetingForm.getParsedEndDate());
            }
            // Null or "0" gives a non-virtual meeting and "1" a virtual one; any other value
            // leaves the flag unchanged.
            if (meetingForm.getVirtualMeeting() == null || meetingForm.getVirtualMeeting().equalsIgnoreCase("0")) {
                meeting.setVirtualMeeting(false);
            } else if (meetingForm.getVirtualMeeting().equalsIgnoreCase("1")) {
                meeting.setVirtualMeeting(true);
            }
            if ("true".equals(request.getParameter("updateOnly"))) {

                // Collects every item in iteration order; it replaces the meeting's list only when
                // some note was detached.
                List<MeetingItem> miListTemp = new ArrayList<MeetingItem>(meeting.getItems().size());
                //Meeting item must change in latest draft form, So we have to update meeting item with consulatation note Id null
                boolean flag = false;
                //Checking for each meeting item form importPath equal to consultaionNoteForm
                for (MeetingItem meetingItem : meeting.getItems()) {
                    if (meetingItem.getConsultationNoteId() != null) {
                        Integer consultationNoteId = meetingItem.getConsultationNoteId();
                        ConsultationNote note = consultationNoteService.load(consultationNoteId);
                        // A linked note whose form name differs from the meeting's formPath (for
                        // example after the form path changed) is unlinked, and flag records that
                        // the list must be replaced.
                        if (!meeting.getFormPath().equals(note.getFormName())) {
                            meetingItem.setConsultationNoteId(null);
                            flag = true;
                        }
                    }
                    //updation of pathology
                    if (app.getCurrentMeeting() != null && app.getCurrentMeeting().getCurrentItem() != null && app.getCurrentMeeting().getCurrentItem().getId().equals(meetingItem.getId())) {
                        app.getCurrentMeeting().setCurrentItem(meetingItem);
                        // update pathology forms
                        try {
                            pathologyFeedsLookUpService.updatePathologyForms(meetingItem.getPatientDiscussed(), app.getCurrentUser(), app.getCurrentCareSpell(), app.getCurrentMeeting(), app.getFormDomain());
                        } catch (Exception e) {
                            // A pathology failure is logged as a warning and does not stop the
                            // save.
                            log.warn("Unable to update pathology forms: " + e);
                        }
                        ConsultationNoteForm consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(app.getCurrentMeeting(), meetingItem, formDomain, session.getServletContext().getRealPath("/"), app.getCurrentUser());
                        // With no view or no form, the page is told to hide the form; the error
                        // message is flashed only when the meeting has a formPath.
                        if (consultationNoteForm.getView() == null || (consultationNoteForm.getView() != null && consultationNoteForm.getView().getForm() == null)) {
                            String errorMsg = ReferralsUtil.getMessage("errors.form.create");
                            if (StringUtils.isNotEmpty(meeting.getFormPath())) {
                                redirectAttributes.addFlashAttribute("errorMsg", errorMsg);
                            }
                            redirectAttributes.addFlashAttribute("showForm", false);
                        } else {
                            // The built form is stored on the application and its note in the
                            // session as "printMeetingNote".
                            app.setMeetingForm(consultationNoteForm.getView()
                                    .getForm());
                            session.setAttribute("printMeetingNote",
                                    consultationNoteForm.getNote());
                        }
                        // Flashed so the redirected page can show this item's imaging status.
                        List<ImagingStatusDTO> imagingStatusList = MeetingUtils.imagingRecord(formDomain, meetingItem);
                        redirectAttributes.addFlashAttribute("imagingStatusList", imagingStatusList);
                    }
                    miListTemp.add(meetingItem);
                }
                if (flag) {
                    meeting.setItems(miListTemp);
                }
                log.info("Save meeting " + meeting);
                // Saved only after every item has been checked, so detached notes are stored in
                // the same call.
                meetingService.saveOrUpdate(meeting);
                // reset meetings list so it gets reloaded next time needed
                app.setMeetings(null);
                String isClone = request.getParameter("isClosed");
                // reset runs again with "false" at the common tail below, after every branch that
                // does not return.
                meetingForm.reset(meeting, app.getCurrentUser(), isClone);
                redirectAttributes.addFlashAttribute("message", "Meeting saved Successfully");
                //TODO - need to handle prgRedirect?

            } else if ("true".equals(request.getParameter("deleteOnly"))) {
                // Delete clears the selection, removes the meeting and goes straight back to the
                // meeting list without flashing the form.
                app.setCurrentMeeting(null);
                log.info("Delete meeting " + meeting);
                app.setCurrentMeeting(null);
                meetingService.deleteMeeting(meeting);
                // reset meetings list so it gets reloaded next time needed
                app.setMeetings(null);
                redirectAttributes.addFlashAttribute("message", "Meeting deleted Successfully");
                return "redirect:/meetings/resumeMeeting.form";
            } else if ("yes".equals(request.getParameter("lockOnly"))) {
                String action = "Lock Meeting";
                String msg = "Meeting :" + meeting.getTitle() + " locked by user " + app.getCurrentUser().getName();
                Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, msg, "EMDT", null);
                log.info("Lock meeting " + meeting);
                lockMeetingNotesandUpdateMeeting(meeting, app.getCurrentUser());
                // reset meetings list so it gets reloaded next time needed
                app.setMeetings(null);
                redirectAttributes.addFlashAttribute("message", "Meeting locked Successfully");
            } else if ("yes".equals(request.getParameter("unlockOnly"))) {
                // Unlock only clears the meeting flag; linked consultation notes are not changed
                // here.
                meeting.setLocked(false);
                log.info("Unlock meeting " + meeting);
                meetingService.saveOrUpdate(meeting);
                // reset meetings list so it gets reloaded next time needed
                app.setMeetings(null);
                redirectAttributes.addFlashAttribute("message", "Meeting unlocked Successfully");
            } else if (Boolean.TRUE.toString().equals(request.getParameter("cancelOnly"))) {
                return "redirect:/meetings/resumeMeeting.form";
            }
            // Common tail for update, lock, unlock and a request with no action parameter: the
            // form is rebuilt from the saved meeting.
            meetingForm.reset(meeting, app.getCurrentUser(), "false");
            meetingForm.setPatientSummaryList(patientSummaryService.getPatientSummaries());
            meetingForm.setFormDomain(formDomain);
            // Removes meetingForm from the session; the form travels as a flash attribute with
            // prgRedirect true, so the GET handler shows it as is.
            status.setComplete();
            meetingForm.setPrgRedirect(true);
            redirectAttributes.addFlashAttribute("meetingForm", meetingForm);
            redirectAttributes.addFlashAttribute("page", "Overview");
            return "redirect:" + redirectUrl;
        }
        // Error path: the session form stays, the form is rebuilt from the edited meeting, and the
        // validate() message is flashed for display.
        redirectAttributes.addFlashAttribute("error", error);
        meetingForm.setPrgRedirect(true);
        meetingForm.reset(meeting, app.getCurrentUser(), "false");
        meetingForm.setPatientSummaryList(patientSummaryService.getPatientSummaries());
        meetingForm.setFormDomain(formDomain);
        redirectAttributes.addFlashAttribute("meetingForm", meetingForm);
        return "redirect:" + redirectUrl;
    }

    /**
     * Returns false when "create" or "clone" (exact match) meets the meeting limit, setting the
     * "errors" attribute. It also returns false, with no message, when the action ends in "edit"
     * or "clone" and meeting is null. For example, "clone" with a null meeting and room under the
     * limit passes the first check but fails the second.
     */
    private boolean validateCreateAndEdit(HttpServletRequest request, Meeting meeting, String actionRequired) {
        if (actionRequired.equals("create") || actionRequired.equals("clone")) {
            if (!meetingService.isCreateMeetingAllowed()) {
                request.setAttribute("errors", MessagesUtil.getMessage("CreateMeeting.max-meetings-acheived"));
                return false;
            }
        }
        if ((actionRequired.endsWith("edit") || actionRequired.endsWith("clone")) && meeting == null) {
            return false;
        }
        return true;

    }

    /**
     * Saves the meeting as locked first, then locks each item's linked consultation note. For each
     * note it records the user and time, saves it, and writes an audit record with the patient and
     * note ids. Items without a note id are skipped.
     */
    public void lockMeetingNotesandUpdateMeeting(Meeting meeting, User currentUser) {
        meeting.setLocked(true);
        meetingService.saveOrUpdate(meeting);

        for (MeetingItem meetingItem : meeting.getItems()) {
            if (meetingItem.getConsultationNoteId() != null) {
                Integer consulationNoteId = meetingItem.getConsultationNoteId();
                ConsultationNote note = consultationNoteService.load(consulationNoteId);
                note.setLocked(true);
                note.setLockedBy(currentUser.getUsername());
                note.setLockedSince(new Date());
                note.setModifiedByUser(currentUser);
                consultationNoteService.saveOrUpdate(note);
                String action = "Form Locked";
                String msg = "Form with id  =" + note.getId() + " of Patient " + meetingItem.getPatientDiscussed().getFullName() + " locked by user " + currentUser.getName();
                Auditor.logAuditRecords(currentUser.getId(), meetingItem.getPatientDiscussed().getId(), action, msg, "EMDT", note.getId());
            }
        }
    }
}
