/*
 * Lets users choose which fields one summary form shows inside the patient summary held in the
 * session. The GET handler checks roles and may pick the form to edit by its index in the
 * session's "patientSummary". It stores that form as the session's "summaryForm". The POST handler
 * either replaces the form's fields with the selected ones or appends the missing ones. It then
 * saves the whole summary, reloads it, and puts the reloaded summary and form back in the session.
 * Both handlers end in reset, which needs "summaryForm" and "emdt" already set in the session.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.forms.SummaryFormForm;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.AFObjectService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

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
 * SpringMVC controller to edit summary form fields.
 */
@Controller
@SessionAttributes("summaryFormForm")
public class SummaryFormController {

    /** The logger for SummaryFormController */
    private static final Logger log = LoggerFactory.getLogger(SummaryFormController.class);
    public static final String FILTER_KEY = "patientSummaryListFilter";

    @Autowired
    private PatientSummaryService patientSummaryService;
    @Autowired
    private AFObjectService afObjectService;

    @ModelAttribute("summaryFormForm")
    public SummaryFormForm createSummaryFormForm( ){
        return new SummaryFormForm();
    }
    
    @RequestMapping(value="/emdt/summaryFormActions.form", method=RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,@ModelAttribute("summaryFormForm") SummaryFormForm form) throws Exception {
        WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
        if(!webApp.isAnyRoleGranted("ROLE_NMDT_COORD","ROLE_EMDT","ROLE_MANAGEMENT")){
              throw new AccessDeniedException("Privilege violation: user does not have apprpriate roles");
        } 
        HttpSession session = request.getSession();
        PatientSummary ps = (PatientSummary) session.getAttribute("patientSummary");

        // Without sf_index, the form already stored in the session stays the one being edited. The
        // index is parsed as an int and used directly as a list position in the session summary.
        if(StringUtils.isNotEmpty(request.getParameter("sf_index"))){
            int index = Integer.parseInt(request.getParameter("sf_index"));
            SummaryForm sf = ps.getSummaryForms().get(index);
            session.setAttribute("summaryForm", sf);
        }
        // Needs the session's "summaryForm", either set just above or by an earlier request.
        reset(request, form);
        modelMap.put("summaryFormForm", form);
        return "/emdt/editSummaryForm";
    }
 
    @RequestMapping(value="/emdt/summaryFormActions.form", method=RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("summaryFormForm") final SummaryFormForm form, HttpServletRequest request,BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
        HttpSession session = request.getSession();
        PatientSummary ps = (PatientSummary) session.getAttribute("patientSummary");
        // Only "save" and "saveAndReorder" change data; any other value skips straight to the
        // redirect at the end.
        String action = request.getParameter("method");
        SummaryForm sf = (SummaryForm) session.getAttribute("summaryForm");

        if (action.equals("save")) {
            log.debug("Save the Summary Fields Starts.");
            // Clearing first makes the field list exactly the selection, in submitted order. For
            // example, existing [c] with selected [a,b] gives [a,b]; an empty selection leaves no
            // fields.
            sf.getFormFields().clear();
            for (int i = 0; form.selected != null && i < form.selected.length; i++) {
                sf.getFormFields().add(new SummaryField(form.selected[i]));
            }
             // Saves patient summary
             patientSummaryService.saveOrUpdate(ps);
             // sf is reassigned so the setSummaryForm call below works on the stored copy rather
             // than the one that was saved.
             sf = reloadSummary(session, ps, sf);
        }else if (action.equals("saveAndReorder")){
            // Unlike "save", this only appends names not already present and keeps fields that
            // were not selected. For example, existing [a,b] with selected [b,c] gives [a,b,c].
            if(form.selected != null && form.selected.length > 0){
                // Updates list of summary fields
                for(int i=0; form.selected != null && i < form.selected.length; i++){
                    String fieldName = form.selected[i];
                    boolean fieldExistFlag = false;
                     for(SummaryField summaryField : sf.getFormFields()){
                        String summaryFieldName = summaryField.getFieldName();
                        if(fieldName.equals(summaryFieldName)){
                            fieldExistFlag = true;
                            break;
                        }
                     }
                     if(!fieldExistFlag)
                        sf.getFormFields().add(new SummaryField(fieldName));
                }
                // Saves updated patient summary
                patientSummaryService.saveOrUpdate(ps);
                sf = reloadSummary(session, ps, sf);
                // The reorder view is rendered directly, with the form placed in the request,
                // instead of redirecting.
                form.setSummaryForm(sf);
                reset(request, form);
                request.setAttribute("summaryFormForm", form);
                return "/emdt/summaryFieldReorder";
            }else{
                // The flash message survives the redirect below, and nothing is saved.
                redirectAttributes.addFlashAttribute("message", "Please select some fields to save and reorder.");
            }
        }
        form.setSummaryForm(sf);
        reset(request, form);
        // Returns to the patient summary page, addressed by the summary's guid rather than its id.
        return "redirect:/emdt/patientSummaryActions.form?method=load&id="+ps.getGuid();
    }

    /**
     * Puts the summary as stored in the session in place of the saved one (whose new fields got no
     * ids), with its form at the index of the form being edited; returns that form.
     */
    private SummaryForm reloadSummary(HttpSession session, PatientSummary ps, SummaryForm sf) {
        PatientSummary stored = patientSummaryService.load(ps.getId());
        session.setAttribute("patientSummary", stored);
        // Maps the form by position: sf's index in the saved summary's list picks the form at the
        // same index in the reloaded one.
        SummaryForm storedForm = stored.getSummaryForms().get(ps.getSummaryForms().indexOf(sf));
        session.setAttribute("summaryForm", storedForm);
        return storedForm;
    }

    /**
     * Spring raises this exception when the session lacks "summaryFormForm". The handler redirects
     * to the same URL and passes a fresh form as a flash attribute, so the repeated request finds
     * one.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("summaryFormForm", new SummaryFormForm());
        return "redirect:" + redirectUrl;
    }

    /**
     * Loads the session's summary form and its form definition, and clears the selection.
     */
    public void reset(HttpServletRequest request,SummaryFormForm summaryFormForm) {
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        SummaryForm sf = (SummaryForm) session.getAttribute("summaryForm");
        summaryFormForm.setSummaryForm(sf);
        // Looks in the application's form domain first and asks AFObjectService only when it finds
        // nothing.
        FormDefinition formDef = (FormDefinition) app.getFormDomain().find(sf.getFormName());
        if (formDef == null) {
            formDef = afObjectService.getFormDefinition(sf.getFormName());
        }
        // The view reads the definition from the request, not from the form object.
        request.setAttribute("formDef", formDef);
        // An empty array rather than null, so the next submit starts with nothing selected.
        summaryFormForm.setSelected(new String[0]);
    }

    /**
     * Loads the session's summary form and its form definition as flash attribute, and clears the selection.
     */
    public void reset(RedirectAttributes redirectAttributes, SummaryFormForm summaryFormForm, HttpSession session) {
       
        SummaryForm sf = (SummaryForm) session.getAttribute("summaryForm");
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        summaryFormForm.setSummaryForm(sf);

        // Same lookup as the request variant, but the definition travels as a flash attribute so
        // it survives a redirect.
        FormDefinition formDef = (FormDefinition) app.getFormDomain().find(summaryFormForm.getSummaryForm().getFormName());
        if (formDef == null) {
            formDef = afObjectService.getFormDefinition(summaryFormForm.getSummaryForm().getFormName());
        }
        redirectAttributes.addFlashAttribute("formDef", formDef);
        summaryFormForm.setSelected(new String[0]);
    }
}
