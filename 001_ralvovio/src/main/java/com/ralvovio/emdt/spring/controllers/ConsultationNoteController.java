/*
 * Shows and saves a consultation note form (ConsultationNoteForm). GET opens the form given by
 * filterFormId, or else the current form, for the session's current patient and care spell: the
 * last note of that form in the care spell, or a new one prefilled from defaults and references,
 * read-only while another user holds it. POST takes the values bound into the form, validates
 * them with ConsultationNoteFormValidator and, unless the action is "cancel", saves the note. The
 * save updates synced and form-sequence fields, stores pending file uploads, writes the value
 * audit entries, sends notifications, copies the note to the export database when auto export is
 * on, archives the patient, releases the edit lock and redirects back. It serves the form under
 * /emdt, /referrals and /nationalMDT, where the history, referral and imaging screens send the
 * user; the subclass UpdateMeetingItemForm overrides both handlers with its own /meetings mapping.
 * The form is kept in the session between the GET and the POST.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.CNReferences;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.LockData;
import com.ralvovio.emdt.NotificationEngine;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.FormExportService;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.validator.ConsultationNoteFormValidator;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.FormInstanceHelper;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Controller for editing a consultation note form, and base of UpdateMeetingItemForm.
 */
@SessionAttributes({"consultationNoteForm"})
@Controller
public class ConsultationNoteController {
    private static final Logger log = LoggerFactory.getLogger(ConsultationNoteController.class);

    /**
     * The page that renders the form, and shows it again with the errors when validation fails.
     */
    protected static final String FORM_VIEW = "/emdt/consultationNote";

    /**
     * Returned by onSubmit when the user cancelled the form without saving.
     */
    protected static final String CANCEL_VIEW = "cancel";

    @Autowired
    private ConsultationNoteService consultationNoteService;

    @Autowired
    private CareSpellService careSpellService;

    @Autowired
    private PatientService patientService;

    @Autowired
    private AccessControlService accessControlService;

    @Autowired
    private ConsultationNoteFormValidator consultationNoteFormValidator;

    /**
     * A new form when the session holds none yet.
     */
    @ModelAttribute("consultationNoteForm")
    public ConsultationNoteForm createConsultationNoteForm() {
        return new ConsultationNoteForm();
    }

    /**
     * Builds the form for the current patient and care spell and puts it in the model as
     * "consultationNoteForm". After a post-redirect-get the form already in the session is shown
     * as it is.
     */
    @RequestMapping(value = {"/emdt/consultationNote.form", "/referrals/consultationNote.form",
            "/nationalMDT/consultationNote.form"}, method = RequestMethod.GET)
    protected String formBackingObject(final Model modelMap, HttpServletRequest request,
                                       @ModelAttribute("consultationNoteForm") final ConsultationNoteForm consultationNoteForm) throws Exception {
        HttpSession session = request.getSession();
        WebApp webapp = (WebApp) session.getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_REFERRAL", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        if (consultationNoteForm != null && consultationNoteForm.isPrgRedirect()) {
            // the form was saved and flashed by onSubmit: show it without reloading
            consultationNoteForm.setPrgRedirect(false);
            return FORM_VIEW;
        }

        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        User user = app.getCurrentUser();
        Patient patient = app.getPatient();
        CareSpell careSpell = app.getCurrentCareSpell();
        if (patient == null || careSpell == null) {
            log.warn("No current patient or care spell to open a consultation note for");
            return "redirect:/emdt/emdtHome.form";
        }
        if (!accessControlService.patientAccess(user, patient)) {
            throw new AccessDeniedException("Privilege violation: user does not have access to patient");
        }

        FormDomain domain = app.getFormDomain();
        FormDefinition fd = null;
        String filterFormId = request.getParameter("filterFormId");
        if (StringUtils.isNotEmpty(filterFormId)) {
            try {
                fd = (FormDefinition) domain.find(FormDefinition.class, Integer.valueOf(filterFormId));
            } catch (NumberFormatException e) {
                log.warn("Invalid filterFormId parameter: " + filterFormId);
            }
        }
        if (fd == null) {
            fd = app.getCurrentForm();
        }
        if (fd == null) {
            request.setAttribute("errorMsg", ReferralsUtil.getMessage("errors.form.create"));
            request.setAttribute("showForm", false);
            return FORM_VIEW;
        }
        app.setCurrentForm(fd);

        // open the care spell's last note of this form, or start a new one
        String formPath = fd.getPath().toString();
        ConsultationNote note = consultationNoteService.findLast(careSpell.getId(), formPath);
        if (note == null) {
            note = app.createConsultationNote(formPath);
            consultationNoteService.setValuesFromLastNote(fd, note, patient, careSpell, domain);
        }
        CNReferences.updateFromReferencedFields(fd, note, false, patient, careSpell, domain);
        note.setEditable(!Boolean.TRUE.equals(note.getLocked()));

        // record that this user has the note open, and show it read-only while another user holds it
        AccessLog.accessItem(user, note);
        LockData ld = AccessLog.getLockData(user, note);
        if (ld != null) {
            note.setEditable(false);
            note.setLockedBy(ld.user.getUsername());
            note.setLockedSince(ld.since);
        }

        String realPath = session.getServletContext().getRealPath("/");
        FormView view = new FormView(fd, note, realPath, "emdt");
        consultationNoteService.constructFormView(view, fd.getName(), fd.getLabel());

        ConsultationNoteForm form = new ConsultationNoteForm();
        form.setUser(user);
        form.setPatient(patient);
        form.reset(view, realPath + "/webapp/emdt/tiles/forms/" + note.getFormName() + "/letter.jsp");
        modelMap.addAttribute("consultationNoteForm", form);

        return FORM_VIEW;
    }

    /**
     * Validates and saves the note held by the form. Returns CANCEL_VIEW when the action is
     * "cancel", FORM_VIEW when the note cannot be saved (errors are in the binding result), and a
     * redirect to the request's own address after a save.
     */
    @RequestMapping(value = {"/emdt/consultationNote.form", "/referrals/consultationNote.form",
            "/nationalMDT/consultationNote.form"}, method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("consultationNoteForm") final ConsultationNoteForm consultationNoteForm, HttpServletRequest request,
                              BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        User user = app.getCurrentUser();

        FormView view = consultationNoteForm.getView();
        if (view == null || view.getForm() == null || view.getNote() == null) {
            log.warn("Consultation note submitted without a form to save");
            errors.reject("errors", ReferralsUtil.getMessage("errors.form.create"));
            return FORM_VIEW;
        }
        FormDefinition fd = view.getForm();
        ConsultationNote note = view.getNote();

        if (CANCEL_VIEW.equals(consultationNoteForm.getActionRequired())) {
            AccessLog.releaseItem(user, note);
            return CANCEL_VIEW;
        }

        if (!note.isEditable() || Boolean.TRUE.equals(note.getLocked())) {
            errors.reject("errors", "This form is locked and cannot be changed.");
            return FORM_VIEW;
        }
        if (AccessLog.isLocked(user, note)) {
            errors.reject("errors", "This form is being edited by another user. Please try again later.");
            return FORM_VIEW;
        }

        // the patient and care spell the note belongs to, which in a meeting need not be the
        // session's current patient
        Patient patient = app.getPatient();
        CareSpell careSpell = null;
        if (note.getCareSpellId() != null) {
            careSpell = patient != null ? patient.getCarespellById(note.getCareSpellId()) : null;
            if (careSpell == null) {
                CareSpell stored = careSpellService.load(note.getCareSpellId());
                patient = stored != null ? patientService.getPatientById(stored.getPatient().getId()) : null;
                careSpell = patient != null ? patient.getCarespellById(note.getCareSpellId()) : null;
            }
        }
        if (patient == null) {
            errors.reject("errors", "There is no patient for this form.");
            return FORM_VIEW;
        }

        // audit entries made while the values are taken over name this user and patient
        consultationNoteForm.setUser(user);
        consultationNoteForm.setPatient(patient);
        consultationNoteForm.setAuditLog(new AuditLog(user, patient, "EMDT"));

        // copies the submitted values into the note and checks them against the page's rules
        consultationNoteFormValidator.validate(consultationNoteForm, errors);
        if (errors.hasErrors()) {
            return FORM_VIEW;
        }

        if (careSpell != null) {
            // a form with a primary key field may hold only one note per key in a care spell
            for (ConsultationNote other : FormInstanceHelper.getConsultationNoteUpdateList(careSpell, note, app.getFormDomain())) {
                if (note.getId() == null || !other.getId().equals(note.getId())) {
                    errors.reject("errors", "A " + fd.getLabel() + " form with the same key already exists for this care spell.");
                    return FORM_VIEW;
                }
            }
            CNReferences.updateReferencedFields(fd, note, careSpell, user);
        }
        CNReferences.updateFormsequenceFields(fd, note, user);

        if (note.getCreatedByUser() == null) {
            note.setCreatedByUser(user);
        }
        note.setModifiedByUser(user);
        consultationNoteService.saveOrUpdate(note);
        log.info("Saved form " + note.getFormName() + ".id=" + note.getId());

        // files attached to file fields are stored once the note has an id; each upload also
        // writes the audit entries pending on the form
        for (Map.Entry<String, MultipartFile> upload : consultationNoteForm.getFileUpload().entrySet()) {
            MultipartFile file = upload.getValue();
            if (file != null && !file.isEmpty()) {
                try {
                    consultationNoteService.uploadNoteFile(consultationNoteForm, patient, upload.getKey(), user);
                    // the pending entries have been written with the upload's own entry
                    consultationNoteForm.setAuditLogs(new ArrayList<AuditLog>());
                } catch (Exception e) {
                    log.error("Unable to attach file to " + note.getFormName() + ".id=" + note.getId(), e);
                    redirectAttributes.addFlashAttribute("errorMsg", "The form was saved, but the file " + file.getOriginalFilename() + " could not be attached.");
                }
            }
        }
        consultationNoteForm.getFileUpload().clear();

        List<AuditLog> auditLogs = consultationNoteForm.getAuditLogs();
        if (!auditLogs.isEmpty()) {
            consultationNoteService.updateNoteIdInAuditLog(consultationNoteForm);
            Auditor.logListofAuditRecords(consultationNoteForm.getAuditLogs());
            consultationNoteForm.setAuditLogs(new ArrayList<AuditLog>());
        }
        Auditor.logAuditRecords(user.getId(), patient.getId(), "Form Saved",
                note.getFormName() + ".id=" + note.getId(), "EMDT", note.getId());

        NotificationEngine.notify(user, patient, fd, note, app.getFormDomain());

        if (app.isAutoExportEnabled()) {
            try {
                WebApplicationContext context =
                        WebApplicationContextUtils.getRequiredWebApplicationContext(session.getServletContext());
                FormExportService exportService = (FormExportService) context.getBean("formExportService");
                exportService.saveOrUpdate(note, patient.getId());
            } catch (ExportException e) {
                log.warn("Unable to copy " + note.getFormName() + ".id=" + note.getId() + " to the export database", e);
                redirectAttributes.addFlashAttribute("errorMsg", "The form was saved, but could not be copied to the reporting database.");
            }
        }

        PatientXMLArchiver.exportPatientRecordToXML(patient, user);

        AccessLog.releaseItem(user, note);

        redirectAttributes.addFlashAttribute("successMsg", fd.getLabel() + " saved");
        consultationNoteForm.setPrgRedirect(true);
        return "redirect:" + redirectUrl;
    }
}
