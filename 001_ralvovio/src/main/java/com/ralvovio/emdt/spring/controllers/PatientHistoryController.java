/*
 * Shows a patient's consultation-note history and handles the actions posted from that page. A GET
 * with a plain form checks roles, picks care spells by the primary-site filter and an optional
 * form filter, and may send the user straight to the consultation-note form. Otherwise it rebuilds
 * the history list through reset and getPatientHistoryItems. A POST either redirects to export or
 * import, or lets an admin delete selected notes with their uploaded files, audit records and
 * export copies. It then flashes the form back with prgRedirect set, so the next GET shows that
 * form without rebuilding it. All handlers depend on the session attributes "webapp", "emdt" and
 * "phFilter".
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.AccessLog;
import com.ralvovio.emdt.CareSpellHelper;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.PatientHistoryBean;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.FormExportService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.struts.forms.PatientHistoryForm;
import com.ralvovio.emdt.utils.FormExpressionEvaluator;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Keeping patientHistoryForm as a session attribute lets the form flashed by onSubmit or
 * handleException reach the following GET.
 */
@Controller
@SessionAttributes("patientHistoryForm")
public class PatientHistoryController
{
    final private static Logger log = LoggerFactory.getLogger(PatientHistoryController.class);

    @Autowired
    private ConsultationNoteService consultationNoteService;

    /**
     * If the controller burps an "HttpSessionRequiredException", redirect back to the page from which the user came.
     * This would occur due to a user error such as the back button or a timeout.
     *
     * @param request the servlet request
     * @param redirectAttributes the attributes for a redirect
     * @return a redirect to the previous page
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes)
    {
        // The target is the current request URL with its query string, so the same request is
        // retried.
        final String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        // Flashing a fresh form gives the retried request a patientHistoryForm, which the
        // session-attribute binding requires.
        redirectAttributes.addFlashAttribute("patientHistoryForm", new PatientHistoryForm());
        return "redirect:" + redirectUrl;
    }

    /**
     * Create a new patient history form and inject it into the model if one is not already present.
     *
     * @return the command object for the view form
     */
    @ModelAttribute("patientHistoryForm")
    public PatientHistoryForm createPatientHistoryForm() {
        // Spring calls this only when no form is already held in the session or flashed into the
        // model.
        return new PatientHistoryForm();
    }

    /**
     * GET handler for the history page. The role check runs first, then either a full rebuild of
     * the form or reuse of a form flashed after a POST.
     */
    @RequestMapping(value = {
            "/emdt/patientHistoryActions.form",
            "/referrals/patientHistoryActions.form",
            "/nationalMDT/patientHistoryActions.form"
    },  method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap,
                                       HttpServletRequest request,
                                       @ModelAttribute("patientHistoryForm") PatientHistoryForm patientHistoryForm) throws Exception
    {
        // Reads the WebApp held in the session under "webapp" and denies access unless at least
        // one of the four roles is granted.
        if(!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT",
                                                                                    "ROLE_NMDT_COORD",
                                                                                    "ROLE_REFERRAL",
                                                                                    "ROLE_MANAGEMENT"))
        {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // prgRedirect is true only for a form flashed by onSubmit, which already holds its history
        // items.
        if (!patientHistoryForm.isPrgRedirect())
        {
            // A brand-new form replaces the bound one, so no filter, selection or items carry over
            // from earlier pages.
            patientHistoryForm = new PatientHistoryForm();
            HttpSession session = request.getSession();
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
            FormDomain formDomain = app.getFormDomain();
            if (app.getPatient() == null)
            {
                // Without a selected patient there is no history to show, so the user goes back to
                // the EMDT home page.
                return "redirect:/emdt/emdtHome.form";
            }
            List<CareSpellHelper> filtered = new ArrayList<>(50);
            final List<CareSpell> spells = app.getPatient().getCareSpells();

            FormDefinition def = null;
            try
            {
                // A missing or non-numeric filterFormId makes Integer.valueOf throw. The empty
                // catch then leaves def null, which means no form filter; a failing find is
                // swallowed the same way.
                Integer filterFormId = Integer.valueOf(request.getParameter("filterFormId"));
                def = (FormDefinition) formDomain.find(FormDefinition.class, filterFormId);
            }
            catch (Exception e)
            { }
            if (def != null)
            {
                // The form filter has to be on the form before reset, because
                // getPatientHistoryItems reads it to drop notes of other forms.
                patientHistoryForm.setFilterFormDefinition(def);
                request.setAttribute("filterForm", def);
            }

            // The care-spell filter that reset also puts on the form.
            String csFilter = getFilter(request);
            for (CareSpell cs : spells)
            {
                // "*" keeps every care spell; any other value keeps only spells whose primary site
                // equals it.
                if ("*".equals(csFilter) || cs.getPrimarySite().equals(csFilter))
                {
                    filtered.add(new CareSpellHelper(cs, def, app.getCurrentUser(), consultationNoteService));
                    // With a specific site filter, each match becomes the current care spell in
                    // turn, so the last matching spell wins. With "*" the current spell is left
                    // unchanged.
                    if(!"*".equals(csFilter))
                    {
                        app.setCurrentCareSpell(cs);
                    }
                }
            }

            //if the current carespell has no consultation notes then bring user straight to the consult note form
            if(def != null && app.getCurrentCareSpell() != null)
            {
                final CareSpell ccs = app.getCurrentCareSpell();
                // The helper is built for the current care spell and the filter form, and its note
                // list decides the redirect below.
                final CareSpellHelper csh = new CareSpellHelper(ccs, def, app.getCurrentUser(), consultationNoteService);
                if(csh.getNotes().size() == 0)
                {
                    // For example, filter form 12 and no notes for it in the current spell gives
                    // "redirect:consultationNote.form?filterFormId=12".
                    return "redirect:consultationNote.form?filterFormId=" + def.getId();
                }
            }
            // The view reads the filtered care spells from the request attribute "carespells".
            request.setAttribute("carespells", filtered);
            // reset must run after the filter form and current care spell are set, since both
            // decide which notes are listed.
            reset(patientHistoryForm, request);
            modelMap.put("patientHistoryForm", patientHistoryForm);
        }
        else
        {
            // Clearing the flag makes the next plain GET rebuild the form instead of reusing it
            // again.
            patientHistoryForm.setPrgRedirect(false);
        }

        return "patientHistory";
    }


    /**
     * POST handler for the page's actions, chosen by the "method" parameter. It always ends with a
     * redirect, so a browser refresh repeats the GET and not the POST.
     */
    @RequestMapping(value = {
            "/emdt/patientHistoryActions.form",
            "/referrals/patientHistoryActions.form",
            "/nationalMDT/patientHistoryActions.form"
    },  method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("patientHistoryForm") final PatientHistoryForm patientHistoryForm,
                              HttpServletRequest request,
                              BindingResult errors,
                              final RedirectAttributes redirectAttributes) throws Exception {

        // The redirect target is worked out before branching and used by every path except export
        // and import.
        final String redirectUrl = RequestUtils.prepareRedirectUrl(request);

        // The request must carry a "method" parameter. The export and import actions leave before
        // the form is flashed.
        String action = request.getParameter("method");
        if (action.equals("exportXml")) {
            return ("redirect:/emdt/exportConsultationNotes.form");
        }
        else if(action.equals("importXml"))
        {
            return ("redirect:/emdt/importConsultationNotes.form");
        }
        else if (action.equals("delete")) {
            HttpSession session = request.getSession();
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

            // Only the admin role may delete; other users are logged and fall through to the
            // normal redirect.
            if(app.getWebApp().isAdminRole())
            {
                FormDomain formDomain = app.getFormDomain();
                // Each value in "selected" is a note GUID passed to loadByGuid.
                String[] vals = request.getParameterValues("selected");
                ConsultationNote note = null;
                List<ConsultationNote> notesToDelete = new ArrayList<ConsultationNote>();

                // Notes are removed only when a "delete" parameter is also present. Without it the
                // list stays empty and the message reads "Deleted 0 form(s)".
                if (request.getParameter("delete") != null) {
                    for (int i = 0; vals != null && i < vals.length; i++) {
                        String guid = vals[i];
                        note = consultationNoteService.loadByGuid(guid);
                        log.debug("id for del " + note.getId());
                        // Files go first because their names are read from the note's values,
                        // which are still loaded at this point.
                        deleteAllAssociatedFiles(note, formDomain);
                        notesToDelete.add(note);

                        String auditAction = "Form Deleted";
                        String formDeleteMsg = "Form: " + note.getFormName() + ", " +
                                                          "Patient: " + app.getPatient().getFullName();

                        // One audit record is written per deleted note, keyed by the current user,
                        // the patient and the note id.
                        Auditor.logAuditRecords(app.getCurrentUser().getId(),
                                app.getPatient().getId(),
                                auditAction,
                                formDeleteMsg,
                                "EMDT",
                                note.getId());

                        log.info("Deleting consultation note with id=" + note.getId());
                        // Removing the note from the session form means the redirected GET, which
                        // reuses this form, no longer lists it.
                        patientHistoryForm.getNotes().remove(note);
                        final Iterator<PatientHistoryBean> iter = patientHistoryForm.getPatientHistoryItems().iterator();
                        PatientHistoryBean phbToRemove = null;
                        // Items are matched by note id. The match is only recorded here and
                        // removed after the loop, which avoids changing the list while iterating
                        // it.
                        while (iter.hasNext())
                        {
                            final PatientHistoryBean phb = iter.next();
                            if(phb.getNote().getId().equals(note.getId()))
                            {
                                phbToRemove = phb;
                            }
                        }
                        if(phbToRemove != null)
                        {
                            patientHistoryForm.getPatientHistoryItems().remove(phbToRemove);
                        }
                        // The stored note is deleted last, after every step that still reads it.
                        consultationNoteService.deleteNote(note.getId());
                    }
                }

                final FormExportService exportService = getExportService(request);
                try
                {
                    // The export copies are deleted in one batch, and only when auto export is
                    // enabled.
                    if (app.isAutoExportEnabled())
                    {
                        exportService.delete(notesToDelete);
                    }
                }
                catch (final ExportException e)
                {
                    log.warn("Error deleting notes from export db", e);
                    // A failed export delete is logged and recorded on the binding result. The
                    // notes already deleted above stay deleted.
                    errors.reject("saveNote.failed");
                }
                redirectAttributes.addFlashAttribute("successMsg", "Deleted " + notesToDelete.size() + " form(s)");
            }
            else
            {
                log.warn("Illegal attempt to delete consultation note by unauthorised user " + app.getCurrentUser().getUsername());
            }
        }
        // Setting prgRedirect and flashing the form makes the GET after the redirect show this
        // form as it is.
        patientHistoryForm.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientHistoryForm", patientHistoryForm);
        return "redirect:" + redirectUrl;
    }  // end of onSubmit()

    /**
     * Get a handle to the export form service spring bean.
     *
     * @param request the servlet request
     * @return the export form service
     */
    private FormExportService getExportService(final HttpServletRequest request)
    {
        // The bean comes from the root web application context by name on every call.
        // getRequiredWebApplicationContext throws IllegalStateException when no root context
        // exists.
        final WebApplicationContext context =
                WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
        final FormExportService exportService = (FormExportService) context.getBean("formExportService");

        return exportService;
    }


    /**
     * Walks every field in the domain through group, definition, page and section, so it checks
     * all forms and not just the note's own form. Every leaf is cast to FormField.
     */
    private void deleteAllAssociatedFiles(final ConsultationNote note, final FormDomain formDomain)
    {
        // File names are joined to this path as plain strings, so the configured directory must
        // end with a separator; "/data/uploads/" plus "a.pdf" gives "/data/uploads/a.pdf".
        final String destinationDirectoryPath = WebApp.properties.getProperty("emdt.form.editor.upload.dir");

        for (final AFObject formGroup : formDomain.getChildren())
        {
            for (final AFObject formDef : formGroup.getChildren())
            {
                for (final AFObject formPage : formDef.getChildren())
                {
                    for (final AFObject formSection : formPage.getChildren())
                    {
                        for (final AFObject formFieldObject : formSection.getChildren())
                        {
                            FormField formField = (FormField) formFieldObject;
                            final int inputType = formField.getInputType();
                            // input type 9 stores uploaded file names separated by '|'
                            if (9 == inputType)
                            {
                                final String key = formField.getName();
                                // Reads the note's value under the field's name. Fields the note
                                // does not use give null or empty and are skipped.
                                final String value = ValueData.getCode(note.getValue(key));
                                if(value != null && value.length() != 0)
                                {
                                    // For example, "a.pdf|b.png" splits into "a.pdf" and "b.png",
                                    // and each is deleted on its own.
                                    final String[] fileNamesArr = value.split("\\|");

                                    for (final String fileName : fileNamesArr)
                                    {
                                        final String fullPath = destinationDirectoryPath + fileName;
                                        final File file = new File(fullPath);
                                        // Names that resolve outside the upload directory, such as
                                        // "../x", are logged and skipped.
                                        if(!isInsideDirectory(destinationDirectoryPath, file))
                                        {
                                            log.warn("Skipping file outside upload directory " + fullPath);
                                            continue;
                                        }
                                        // Files that are already gone are ignored, and a failed
                                        // delete is only logged, so the note delete still goes
                                        // ahead.
                                        if(file.exists())
                                        {
                                            final boolean success = file.delete();
                                            if(!success)
                                            {
                                                log.warn("Failed to delete file " + fullPath);
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links. The result is true
     * only for a path strictly below the base, so the base itself, such as an empty file name,
     * gives false. A null directory resolves as the current directory, and an IOException gives
     * false.
     */
    private static boolean isInsideDirectory(final String directoryPath, final File file)
    {
        try
        {
            final File baseDir = new File(directoryPath == null ? "" : directoryPath).getCanonicalFile();
            final File target = file.getCanonicalFile();
            return !target.equals(baseDir) && target.toPath().startsWith(baseDir.toPath());
        }
        catch (final IOException e)
        {
            return false;
        }
    }

    /**
     * Sets showAll only when the parameter is present; "true" sets it true and any other value
     * sets it false.
     */
    public void reset(PatientHistoryForm patientHistoryForm, HttpServletRequest request) {
        String fVal = request.getParameter("filter");
        if (request.getParameter("showAll") != null) {
            patientHistoryForm.setShowAll("true".equals(request.getParameter("showAll")));
        }
        final HttpSession session = request.getSession();
        final EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        // A filter given in the request is stored in the session under "phFilter", so later
        // requests without it keep the last filter.
        if (fVal != null) {
            session.setAttribute("phFilter", fVal);
        }

        patientHistoryForm.setFilter(getFilter(request));
        // Clears the selection so no note starts out checked.
        patientHistoryForm.setSelected(new String[0]);

        getPatientHistoryItems(patientHistoryForm, app);
    }

    /**
     * The history filter: the request's, else the last one kept in the session under "phFilter",
     * else "*".
     */
    private String getFilter(HttpServletRequest request) {
        String fVal = request.getParameter("filter");
        if (fVal == null) {
            fVal = (String) request.getSession().getAttribute("phFilter");
        }
        return fVal != null ? fVal : "*";
    }

    public void getPatientHistoryItems(PatientHistoryForm patientHistoryForm, EMDTApplication emdt) {
        FormDomain formDomain = emdt.getFormDomain();
        Patient patient = emdt.getPatient();
        FormDefinition filterFormDefinition = patientHistoryForm.getFilterFormDefinition();

        List<ConsultationNote> notes = null;
        // All of the patient's notes are used when showAll is set or no care spell is current;
        // otherwise only the current spell's notes.
        if(patientHistoryForm.isShowAll() || emdt.getCurrentCareSpell() == null)
        {
            notes = consultationNoteService.list(patient);
        }
        else
        {
            notes = consultationNoteService.list(emdt.getCurrentCareSpell());
        }
        // Reverses the list returned by the service in place, so the items show in the opposite
        // order to the one it returned.
        Collections.reverse(notes);


        log.debug("Found " + notes.size() + " notes");
        final List<PatientHistoryBean> history = new ArrayList<PatientHistoryBean>(notes.size());
        for (final ConsultationNote note : notes) {
            // Looks up the note's form definition by form name; it is null when no definition has
            // that name.
            FormDefinition fd = (FormDefinition) formDomain.find(note.getFormName());
            // The check uses reference equality, so with a filter set only the identical
            // definition instance matches, and notes without a definition are dropped.
            if (filterFormDefinition == null || filterFormDefinition == fd)	{

                PatientHistoryBean phb = new PatientHistoryBean();
                phb.setCarespell(patient.getCarespellById(note.getCareSpellId()));
                phb.setNote(note);
                if (fd != null) {
                    phb.setFormDefinition(fd);
                    phb.setFormLabel(fd.getLabel());
                } else {
                    // Without a definition the raw form name stands in as the label.
                    phb.setFormLabel(note.getFormName());
                }
                // Lock data is computed for the current user and this note.
                phb.setLockData(AccessLog.getLockData(emdt.getCurrentUser(), note));

                if (fd != null) {
                    // The definition's expression is evaluated against the note's field values,
                    // and the result string is stored for the view.
                    if(StringUtils.isNotEmpty(fd.getExpression())) {
                        final FormExpressionEvaluator evaluator = new FormExpressionEvaluator(fd.getExpression());
                        Map<String, String> valuesMap = note.getValuesMap();
                        evaluator.setValues(valuesMap);
                        String expressionResult = evaluator.evaluateExpression();
                        phb.setFormExpressionResult(expressionResult);
                    }
                }

                history.add(phb);
            }
        }
        // Replaces the form's item list entirely instead of merging into it.
        patientHistoryForm.setPatientHistoryItems(history);
    }
}
