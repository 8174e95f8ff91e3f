/*
 * Serves the patient summary actions page with a post-redirect-get cycle. A GET either builds the
 * list or edit view or, when the form is flagged as arriving from a redirect, just returns the
 * view stored in that form. A POST runs the action named by the "method" parameter, then redirects
 * to the same URL with the form as a flash attribute. The handlers share state through the HTTP
 * session: "summaries", "patientSummary", "currentPatientSummary", the filter flag, and the "emdt"
 * and "webapp" application objects. The form itself is a session attribute, and saves and deletes
 * write audit records.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.reports.PatientSummaryReport;
import com.ralvovio.emdt.reports.PatientSummaryView;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.forms.PatientSummaryForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.FormSummaryMapOrder;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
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
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * Controller for the patient summary actions form: listing, loading, viewing, creating, saving and deleting patient
 * summaries, and adding, removing and moving the forms they contain.
 */
@SessionAttributes(value = { "patientSummaryForm" })
@Controller
public class PatientSummaryController  {
    private static final Logger log = LoggerFactory.getLogger(PatientSummaryController.class);
    // Name of both the request parameter and the session attribute that hold "true" or "false".
    // The value decides whether the summary list is narrowed to those created by the current user.
    public static final String FILTER_KEY = "filter";

    // Used only by the view action when page=referrals, to fill the referral DTO stored in the
    // session.
    @Autowired
    private  ReferralsPatientService referralsPatientService;
    @Autowired
    private PatientSummaryService patientSummaryService;
    @Autowired
    private PatientService patientService;

    // Handles a request that needs the session-held form when no such attribute exists. It
    // redirects to the same URL with its query string and flashes an empty form, so the repeated
    // request finds one.
    @ExceptionHandler(value= HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("patientSummaryForm", new PatientSummaryForm());
        return "redirect:" + redirectUrl;
    }

    // Gives the model an empty form when none was supplied from the session or a flash attribute.
    @ModelAttribute("patientSummaryForm")
    public PatientSummaryForm setupForm() {
        return new PatientSummaryForm();
    }

    // GET handler. It checks roles, then either rebuilds the list or loaded summary (prgRedirect
    // false) or returns the view chosen by the preceding POST (prgRedirect true).
    @RequestMapping(value = "/emdt/patientSummaryActions.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, final HttpServletRequest request,
                                       @ModelAttribute("patientSummaryForm") PatientSummaryForm patientSummaryForm, BindingResult errors)
            throws Exception {


        final String viewList = "/emdt/listPatientSummaries";
        WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        // Access is refused before any session state is read or changed, unless the user holds at
        // least one of the three roles.
        if (!webapp.isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }

        String view = viewList;

        // A form arriving from onSubmit's redirect carries prgRedirect true. Clearing it lets a
        // later plain GET, such as a refresh, take the rebuild path again.
        if (!patientSummaryForm.isPrgRedirect()) {
            String action = request.getParameter("method");
            HttpSession session = request.getSession();
            if (StringUtils.isEmpty(action) || action.equals("list")) {
                // A new form replaces the bound one for the list, so no earlier selection
                // survives. reset below still copies in the session's summary.
                patientSummaryForm = new PatientSummaryForm();
                EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
                // A request parameter takes precedence over the session value. Example: no
                // parameter and a session value of "false" gives filter "false", so createdBy
                // stays null and "false" is stored again.
                String filter = StringUtils.isNotEmpty(request.getParameter(FILTER_KEY)) ? request.getParameter(FILTER_KEY) : (String) session.getAttribute(FILTER_KEY);
                String createdBy = null;
                // The flag is written as "true" first and overwritten only for a non-empty value
                // other than "true". Any such value, for example "all", therefore stores "false".
                session.setAttribute(FILTER_KEY, "true");
                if (StringUtils.isEmpty(filter) || filter.equals("true")) {
                    createdBy = app.getCurrentUser().getUsername();
                } else {
                    session.setAttribute(FILTER_KEY, "false");
                }

                // The result is kept in the session because the list view reads "summaries" from
                // there, and the cancel and delete POSTs refresh it the same way.
                List<PatientSummary> summaries = patientSummaryService.list(createdBy);
                session.setAttribute("summaries", summaries);

            } else if (action.equals("load")) {
                PatientSummary ps = null;
                try {
                    // The id parameter is a GUID string passed straight to loadByGuid.
                    String guid = (request.getParameter("id"));
                    ps = patientSummaryService.loadByGuid(guid);
                    if (ps == null) {
                        errors.reject("errors", "Could not find a summary with id " + request.getParameter("id"));
                        // Returns before reset and before the model update, so the list view shows
                        // the error with the form left as it was bound.
                        return view;
                    }
                    // Stored under "patientSummary" so that reset below, and later POSTs, work on
                    // this summary.
                    session.setAttribute("patientSummary", ps);
                    view = "/emdt/editPatientSummary";
                } catch (NumberFormatException e) {
                    errors.reject("errors", "Could not find a summary with id " + request.getParameter("id"));
                    return view;
                }
            }

            // Reached for list, for a successful load and for any other method value. In that last
            // case the view stays the list.
            this.reset(request, patientSummaryForm);
            modelMap.put("patientSummaryForm", patientSummaryForm);
            return view;
        } else {
            patientSummaryForm.setPrgRedirect(false);
            return patientSummaryForm.getView();
        }
    }

    // POST handler. view returns a page directly, and validation failures return the edit page
    // directly with errors. Every other path ends by flashing the form and redirecting.
    @RequestMapping(value = "/emdt/patientSummaryActions.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("patientSummaryForm") final PatientSummaryForm patientSummaryForm,
                              HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {

        final String viewList = "/emdt/listPatientSummaries";
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        HttpSession session = request.getSession();
        // When a "currentPatientSummary" is in the session, its summary forms and creator are
        // copied onto the bound summary. Removing it afterwards limits the copy to this one
        // submission.
        if (session.getAttribute("currentPatientSummary") != null && patientSummaryForm.getPatientSummary() != null) {
            PatientSummary currentPatientSummary = (PatientSummary) session.getAttribute("currentPatientSummary");
            patientSummaryForm.getPatientSummary().setSummaryForms(currentPatientSummary.getSummaryForms());
            patientSummaryForm.getPatientSummary().setCreatedBy(currentPatientSummary.getCreatedBy());
            session.removeAttribute("currentPatientSummary");
        }
        PatientSummary ps = patientSummaryForm.getPatientSummary();
        String action = request.getParameter("method");

        if (action.equals("view")) {
            // view a given patient summary
            try {
                EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

                CareSpell currentCarespell = null;
                // A patientId parameter replaces the application's current patient.
                if (request.getParameter("patientId") != null) {
                    log.info("Setting patient from patientId param: " + request.getParameter("patientId"));
                    Patient currentPatient = patientService.getPatientById( Integer.parseInt(request.getParameter("patientId")) );
                    if (currentPatient.getCareSpells() != null && currentPatient.getCareSpells().size() > 0) {
                        // Care spells are sorted ascending by referral date, so the last element
                        // has the latest date. A null date on either side compares as equal, which
                        // leaves those spells' relative order unchanged.
                        currentPatient.getCareSpells().sort(new Comparator<CareSpell>() {
                            @Override
                            public int compare(CareSpell o1, CareSpell o2) {
                                Date referralDate1 = o1.getReferralDate();
                                Date referralDate2 = o2.getReferralDate();
                                if (referralDate1 != null && referralDate2 !=null) {
                                    return referralDate1.compareTo(referralDate2);
                                }
                                return 0;
                            }
                        });
                    }
                    app.setPatient(currentPatient);
                }
                Patient currentPatient = app.getPatient();

                // Without a saved patient, the error is flashed and the PRG flag set. The
                // following GET then returns whatever view the form already holds.
                if(currentPatient == null || currentPatient.getId() == null) {
                    final String errorMsg = ReferralsUtil.getMessage("error.referrals.nopatientsaved");
                    log.info(errorMsg);
                    redirectAttributes.addFlashAttribute("errorMsg", errorMsg);
                    patientSummaryForm.setPrgRedirect(true);
                    redirectAttributes.addFlashAttribute("patientSummaryForm", patientSummaryForm);
                    return "redirect:" + redirectUrl;
                }

                // csId picks a care spell by id. Otherwise the application's current spell is
                // kept, and the last spell in the list is the fallback.
                if ( request.getParameter("csId") != null) {
                    currentCarespell = currentPatient.getCarespellById( Integer.parseInt(request.getParameter("csId")) );
                    app.setCurrentCareSpell(currentCarespell);
                } else {
                    currentCarespell = app.getCurrentCareSpell();
                    if (currentCarespell == null) {
                        currentCarespell = currentPatient.getCareSpells().get(currentPatient.getCareSpells().size() - 1);
                    }
                    app.setCurrentCareSpell(currentCarespell);
                }
                // Read back from the application, so the value used below is always the one just
                // stored there.
                currentCarespell = app.getCurrentCareSpell();

                String summaryGuid = null;

                // Sources for the GUID, in order: the "id" parameter; for page=referrals, the
                // "summaryId" parameter; otherwise the referral definition's map-order entry at
                // location 1 of type "Summary".
                if ( request.getParameter("id") != null ) {
                    summaryGuid = request.getParameter("id");
                } else if ( request.getParameter("page") != null && request.getParameter("page").equals("referrals") ) {
                    // On the referrals page, the patient's referral data is built into a DTO and
                    // stored in the session with the application object before the summary is
                    // chosen.
                    ReferralsPatientDTO referralPatientDto = new ReferralsPatientDTO();
                    referralsPatientService.setAllPatientData(referralPatientDto, currentPatient, currentCarespell);
                    session.setAttribute("emdt",app);
                    session.setAttribute("referralPatientDto", referralPatientDto);

                    EmdtUtil.getPrevAndNextPatientId(request,session,currentPatient);

                    if(request.getParameter("summaryId") != null) {
                        summaryGuid = request.getParameter("summaryId");
                    } else if(currentCarespell.getReferralDetails() != null) {
                        // The loop does not stop at a match, so when several entries qualify, the
                        // last one's GUID wins.
                        for(FormSummaryMapOrder formSummaryMapOrder : currentCarespell.getReferralDetails().getReferralsDefinition().getFormSummaryMapOrder()) {
                            if(formSummaryMapOrder.getLocation() == 1 && formSummaryMapOrder.getType().equals("Summary")) {
                                summaryGuid = formSummaryMapOrder.getSummaryGuid();
                            }
                        }
                    }
                }


                // No GUID from any source leaves the list view with an error and no redirect.
                if (StringUtils.isEmpty(summaryGuid)) {
                    log.warn("Could not find a summary with id " + summaryGuid);
                    errors.reject("errors", "Bad parameter");
                    return viewList;
                }

                ps = patientSummaryService.loadByGuid(summaryGuid);
                if (ps == null) {
                    log.warn("Could not find a summary with id" + summaryGuid);
                    errors.reject("errors", "Cannot load summary: bad parameter");
                    return viewList;
                }

                log.debug("running summary...");
                // The report runs for the current patient's id, using the application's form
                // domain. Its result and the summary title are passed to the view page as request
                // attributes.
                PatientSummaryView view = PatientSummaryReport.runMeetingReport(app.getPatient().getId(), ps,
                        app.getFormDomain());
                request.setAttribute("summaryName", ps.getTitle());
                request.setAttribute("summary", view);
                return "/emdt/viewPatientSummary";

            } catch (NumberFormatException e) {
                log.warn("Invalid id param passed to view summary: " + request.getParameter("id"));
                errors.reject("errors", "Cannot load summary: bad parameter");
                return viewList;
            }
        } else if (action.equals("create")) {
            // A new summary owned by the current user is put in both the session and the form. The
            // code below then redirects to the edit view.
            WebApp webapp = (WebApp) session.getAttribute("webapp");
            ps = new PatientSummary();
            ps.setCreatedBy(webapp.getCurrentUser());
            session.setAttribute("patientSummary", ps);
            patientSummaryForm.setPatientSummary(ps);

        } else if (action.equals("save")) {
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
            String actionAudit = "";
            String message = "";
            // A missing summary only logs a warning. The request still redirects to the edit view
            // without a success message.
            if (ps == null)
                log.warn("save called but no PatientSummary in session!");
            else {
                // The duplicate-title check applies only to unsaved summaries, so updates keep
                // their own title without matching themselves. It runs before the emptiness check
                // below.
                if (ps.getId() == null) {
                    // sure we don't already have it?
                    PatientSummary existing = patientSummaryService.findByTitle(ps.getTitle());
                    if (existing != null) {
                        errors.reject("errors", "A summary named " + ps.getTitle()
                                + " already exists");
                        return "/emdt/editPatientSummary";
                    }
                }
                // Rejects a null, empty or whitespace-only title. Example: "   " is non-empty but
                // trims to "", so it is refused.
                if (!StringUtils.isNotEmpty(ps.getTitle()) || "".equals(ps.getTitle().trim())) {
                    errors.reject("errors", " You must supply a Summary Title " + ps.getTitle());
                    return "/emdt/editPatientSummary";
                }
                if (!isValidTitle(ps)) {
                    errors.reject("errors", ps.getTitle()+"is not a valid Summary title.");
                    return "/emdt/editPatientSummary";
                }

                // Create or update is decided from the id before saveOrUpdate. The reload
                // afterwards uses ps.getId(), so it depends on the save leaving an id on ps.
                if (ps.getId() == null) {
                    actionAudit = "Patient Summary Created";
                    message = "Patient Summary Created with title  = " + ps.getTitle();
                } else {
                    actionAudit = "Patient Summary Updated";
                    message = "Patient Summary updated with title " + ps.getTitle();
                }
                patientSummaryService.saveOrUpdate(ps);
                Auditor.logAuditRecords(app.getCurrentUser().getId(), null, actionAudit, message, "EMDT", null);
                session.setAttribute("patientSummary", patientSummaryService.load(ps.getId()));

                redirectAttributes.addFlashAttribute("message", "Patient Summary saved successfully");
            }
        } else if (action.equals("addForm")) {
            // The name is cleared from the form before validation, so it is not shown again
            // whether or not the add succeeds.
            String newFormName = patientSummaryForm.getNewFormName();
            patientSummaryForm.setNewFormName(null);
            if (StringUtils.isEmpty(newFormName)) {
                errors.reject("errors", "Can not add form to patient summary: No form name specified");
                return "/emdt/editPatientSummary";
            }
            assert ps != null;
            // Form names must be unique within a summary. The comparison is exact and
            // case-sensitive.
            for (SummaryForm sf : ps.getSummaryForms()) {
                if (newFormName.equals(sf.getFormName())) {
                    errors.reject("errors", "The summary already contains that form " + newFormName);
                    return "/emdt/editPatientSummary";
                }
            }

            // The new form is appended at the end of the summary's list.
            ps.getSummaryForms().add(new SummaryForm(newFormName));
            session.setAttribute("patientSummary", ps);

        } else if (action.equals("delete")) {
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
            String[] selectedIds = patientSummaryForm.selected;
            Integer result = -1;

            // With nothing selected, the request redirects to the actions URL without a method
            // parameter.
            if(null == selectedIds || selectedIds.length==0){
                return "redirect:../emdt/patientSummaryActions.form";
            }

            // The map is keyed by summary id, with values naming where each summary is still used.
            // Example: selected ["3","5"] with key 5 in the map leaves ["3"].
            Map<Integer, List<String>> patientSummaryReferencesMap = patientSummaryService.getPatientSummaryReferences(selectedIds);

            // summaries still referenced elsewhere are not deleted
            if (patientSummaryReferencesMap != null) {
                List<String> selectedIdsList = new ArrayList<>();
                for (String selectedId : selectedIds)
                    if (!patientSummaryReferencesMap.containsKey(Integer.parseInt(selectedId))) {
                        selectedIdsList.add(selectedId);
                    }
                selectedIds = new String[selectedIdsList.size()];


                for (int i = 0; i < selectedIdsList.size(); i++)
                    selectedIds[i] = selectedIdsList.get(i);
            }
            // Each remaining id is loaded. Unparsable ids are logged and skipped, and ids with no
            // summary are skipped silently.
            List<PatientSummary> listPatientSummary = new ArrayList<>(selectedIds.length);
            for (String selectedId : selectedIds) {
                try {
                    PatientSummary ps1 = patientSummaryService.load(Integer.valueOf(selectedId));
                    if (ps1 != null) {
                        listPatientSummary.add(ps1);
                    }
                } catch (NumberFormatException e) {
                    log.warn("NFE for " + selectedId);
                }
            }
            if (listPatientSummary.size() > 0) {
                // A result of -1 is treated as success. Any other value is taken as the id of a
                // summary that could not be deleted, and its title is flashed as an error.
                result = patientSummaryService.deletePatientSummary(listPatientSummary);

                if(result != -1){
                    for(PatientSummary patientSummary: listPatientSummary){
                        if(patientSummary.getId().equals(result)){
                            redirectAttributes
                                    .addFlashAttribute(
                                            "errorMsg",
                                            "Patient Summary '" + patientSummary.getTitle()+ "' cannot be deleted. Please check if Patient Summary is in use.");
                        }
                    }
                }else {
                    // The message uses "Summary" for one item and "summaries" for several. One
                    // audit record is written per deleted summary, and only on success.
                    redirectAttributes.addFlashAttribute("message", "Patient " + (listPatientSummary.size() == 1 ? "Summary" : "summaries") + " deleted successfully.");


                    for (PatientSummary patientSummary : listPatientSummary) {
                        String actionaudit = "Patient Summary Deleted";
                        String msg = "Patient Summary Deleted with title  =";
                        msg = msg + patientSummary.getTitle();
                        Auditor.logAuditRecords(app.getCurrentUser().getId(), null, actionaudit, msg, "EMDT", null);
                    }
                }

            }

            // One message is built per summary that is still referenced. Its references are
            // appended with no separator between them.
            List<String> patientSummaryReferencesMessageList = new ArrayList<>();
            if (patientSummaryReferencesMap != null && patientSummaryReferencesMap.size() > 0) {
                for (Map.Entry<Integer, List<String>> entrySet : patientSummaryReferencesMap.entrySet()) {
                    PatientSummary ps1 = patientSummaryService.load(entrySet.getKey());
                    StringBuilder sb = new StringBuilder("Patient summary '" + ps1.getTitle() + "' cannot be deleted because it is currently used in: ");
                    for (String references : entrySet.getValue()) {
                        sb.append(references);
                    }
                    patientSummaryReferencesMessageList.add((sb.toString()));
                }
                redirectAttributes.addFlashAttribute("patientSummaryReferencesMessage", patientSummaryReferencesMessageList);
            }

        } else if (action.equals("removeForm")) {
            // matchIndex is a zero-based position in the summary's form list, and the entry is
            // removed by index.
            int formIndex = Integer.parseInt(request.getParameter("matchIndex"));
            assert ps != null;
            ps.getSummaryForms().remove(formIndex);
            session.setAttribute("patientSummary", ps);

        } else if (action.equals("move")) {

            // moveMatchAmmount is a signed offset from matchIndex. moveForm swaps the two
            // positions in the session summary's list.
            int formIndex = Integer.parseInt(request.getParameter("matchIndex"));

            int moveCount = Integer.parseInt(request.getParameter("moveMatchAmmount"));
            assert ps != null;
            List<SummaryForm> summaryForms = ps.getSummaryForms();
            moveForm(formIndex, moveCount, summaryForms);
        }

        // cancel has no branch above, so it only refreshes the list here. The filter applies only
        // when the session flag is exactly "true", so a missing flag lists everyone.
        if (action.equals("cancel") || action.equals("delete")) {
            // move the view to the list
            String filter = (String) session.getAttribute(FILTER_KEY);
            String createdBy = null;
            if ("true".equals(filter)) {
                EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
                if (app != null) {
                    createdBy = app.getCurrentUser().getUsername();
                }
            }
            List<PatientSummary> summaries = patientSummaryService.list(createdBy);
            session.setAttribute("summaries", summaries);
            patientSummaryForm.setView("/emdt/listPatientSummaries");
        } else {

            // Every other action that reaches this point, including successful saves and form
            // edits, returns to the edit page.
            patientSummaryForm.setView("/emdt/editPatientSummary");
        }

        // The selection is cleared and prgRedirect set before the form is flashed, so the GET
        // after the redirect returns form.getView() instead of rebuilding.
        patientSummaryForm.setSelected(new String[0]);
        patientSummaryForm.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientSummaryForm", patientSummaryForm);
        return "redirect:" + redirectUrl;
    }

    // Swaps the form at formIndex with the one at formIndex+moveCount, wrapping at the ends. Past
    // the end goes to 0 and before the start goes to the last index. Example: size 4, index 3, +1
    // gives 4, then 0, swapping items 3 and 0. Index 0 with -1 gives 3. An index out of range or a
    // null entry changes nothing.
    public void moveForm(int formIndex, int moveCount, List<SummaryForm> summaryForms) {
        if (formIndex >= 0 && formIndex < summaryForms.size()) {
            SummaryForm qfm = summaryForms.get(formIndex);
            if (qfm != null) {
                int newPos = formIndex + moveCount;
                if (newPos >= summaryForms.size())
                    newPos = 0;
                if (newPos < 0)
                    newPos = summaryForms.size() - 1;

                if (newPos < 0 || newPos >= summaryForms.size()) {
                    // dont do anything
                } else {
                    // set returns the element previously at newPos, and that element goes into
                    // formIndex, completing the swap. A moveCount of 0 puts the same element back
                    // in place.
                    SummaryForm temp = summaryForms.set(newPos, qfm);
                    summaryForms.set(formIndex, temp);
                }

            }
        }
    }

    /**
     * Puts the patient summary held in the session into the form and clears the selection.
     *
     * @param request
     *            HttpServletRequest
     * @param patientSummaryForm
     *            the form to reset
     */
    public void reset(HttpServletRequest request, PatientSummaryForm patientSummaryForm) {

        // With no "patientSummary" in the session, the form's summary becomes null.
        HttpSession session = request.getSession();
        PatientSummary patientSummary = (PatientSummary) session.getAttribute("patientSummary");
        patientSummaryForm.setPatientSummary(patientSummary);

        patientSummaryForm.setSelected(new String[0]);
    }

    // A title is invalid only when it contains the substring "<script>" or "<script/>". For
    // example, "Clinic <script> list" fails, while a null title counts as valid here.
    private boolean isValidTitle(PatientSummary ps) {
        boolean isValid = true;
        String title = ps.getTitle();
        if (title != null && (title.contains("<script>") || title.contains("<script/>"))) {
            isValid = false;
        }

        return isValid;

    }

}
