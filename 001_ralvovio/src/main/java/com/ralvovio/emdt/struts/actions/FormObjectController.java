/*
 * Spring MVC controller that lets administrators view and edit a tree of form objects (domain,
 * group, definition, page, section, field) held in the form domain of the session's "emdt"
 * application. A GET request checks the admin role and calls reset, which loads the object named
 * by the "type" and "id" parameters into a session-scoped FormObjectForm and stores the object
 * itself in the session attribute "formObject". A POST request rebuilds that object from the
 * session copy plus the bound form, validates it, and dispatches on the "method" parameter: save,
 * child create, remove or move, CSV export, reordering, or banding edits. It then invalidates the
 * cached domains, reloads the form, and redirects with the form as a flash attribute. This
 * post-redirect-get cycle depends on the prgRedirect flag, and a POST only finds its object if a
 * reset ran before it.
 */
package com.ralvovio.emdt.struts.actions;

import com.ralvovio.emdt.CSVFormMarshaller;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.Domain;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.FormSequenceService;
import com.ralvovio.emdt.struts.forms.FormObjectForm;
import com.ralvovio.emdt.utils.FormDefinitionHelper;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.AFObjectDto;
import com.ralvovio.entities.autoforms.BandingData;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.AFObjectService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.validation.Valid;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindException;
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

@SessionAttributes("formObjectForm")
@Controller
public class FormObjectController {

    private static final Logger log = LoggerFactory.getLogger(FormObjectController.class);

    /**
     * Persistence and domain services: afObjectService saves and evicts objects, checks name
     * clashes, renames stored data, reorders children and writes audit entries, while the others
     * supply users, sequence names and consultation notes.
     */
    @Autowired
    private AFObjectService afObjectService;
    @Autowired
    private UserService userService;
    @Autowired
    private FormSequenceService formSequenceService;
    @Autowired
    private ConsultationNoteService consultationNoteService;

    /**
     * Message keys that createMessage places in the "successMsg" flash attribute as they are; the
     * reorder and banding actions pass literal text there instead.
     */
    private static final String FORMDOMAIN_UPDATE_SUCCESS_MSG = "success.formdomain.updated";
    private static final String FORMGROUP_CREATE_SUCCESS_MSG = "success.formgroup.create";
    private static final String FORMGROUP_UPDATE_SUCCESS_MSG = "success.formgroup.updated";
    private static final String FORMGROUP_REMOVED_SUCCESS_MSG = "success.formgroup.removed";
    private static final String FORM_CREATE_SUCCESS_MSG = "success.form.create";
    private static final String FORM_UPDATE_SUCCESS_MSG = "success.form.updated";
    private static final String FORM_REMOVED_SUCCESS_MSG = "success.form.removed";
    private static final String PAGE_CREATE_SUCCESS_MSG = "success.page.create";
    private static final String PAGE_UPDATE_SUCCESS_MSG = "success.page.updated";
    private static final String PAGE_REMOVED_SUCCESS_MSG = "success.page.removed";
    private static final String SECTION_CREATE_SUCCESS_MSG = "success.section.create";
    private static final String SECTION_UPDATE_SUCCESS_MSG = "success.section.updated";
    private static final String SECTION_REMOVED_SUCCESS_MSG = "success.section.removed";
    private static final String FIELD_CREATE_SUCCESS_MSG = "success.field.create";
    private static final String FIELD_UPDATE_SUCCESS_MSG = "success.field.updated";
    private static final String FIELD_REMOVED_SUCCESS_MSG = "success.field.removed";

    /**
     * Mode selectors that getSuccessMessage compares by value; any mode other than CREATE_MODE or
     * REMOVE_MODE is treated as an update.
     */
    private static int CREATE_MODE = 1;
    private static int UDPATE_MODE = 2;
    private static int REMOVE_MODE = 3;

    /**
     * Handles a missing session form by redirecting to the same URL, with its query string, and
     * putting an empty FormObjectForm in the flash attributes so the repeated request has a form
     * to work with.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

        // The URL is rebuilt from the current request, so the redirect repeats the same GET or
        // POST target together with its parameters.
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("formObjectForm", new FormObjectForm());
        return "redirect:" + redirectUrl;
    }

    /**
     * Turns a binding failure into a short error text for the redirected page and marks the
     * session form, so the following GET keeps the values the user submitted instead of reloading
     * them.
     */
    @ExceptionHandler(BindException.class)
    public String handleException(BindException e, HttpServletRequest request, final RedirectAttributes redirectAttributes) {

        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        // Takes the text between the last "default message [" and the next "]". For "...; default
        // message [must be a number]" that gives "must be a number". The marker is 17 characters
        // long, so a missing marker gives beginIndex -1 + 17 = 16.
        int beginIndex = e.getMessage().toString().lastIndexOf("default message [") + "default message [".length();
        int endIndex = e.getMessage().toString().indexOf("]", beginIndex);
        // The result falls back to the whole message when the marker is missing (beginIndex 16 <
        // 17) or when no "]" follows it (endIndex -1 < beginIndex).
        String errormessage = (beginIndex >= "default message [".length() && endIndex >= beginIndex)
                ? e.getMessage().toString().substring(beginIndex, endIndex) : e.getMessage();
        redirectAttributes.addFlashAttribute("errors", errormessage);
        HttpSession session = request.getSession();
        // The session form may be absent, for example after the session was replaced. In that case
        // the flag is not set and the GET builds a fresh form.
        FormObjectForm form = (FormObjectForm) session.getAttribute("formObjectForm");
        if (form != null)
            form.setPrgRedirect(true);
        return "redirect:" + redirectUrl;
    }

    /**
     * Displays the edit page or a reorder page. The form is rebuilt from the request unless the
     * request is the redirect that follows a POST or a bind error.
     */
    @RequestMapping(value = "/emdt/formObject.form", method = RequestMethod.GET)
    protected String formBackingObject (final ModelMap modelMap, HttpServletRequest request,
                                        @Valid @ModelAttribute("formObjectForm") FormObjectForm form) throws Exception {
        // Requires a "webapp" attribute in the session; any user without ROLE_ADMIN is refused
        // before any form data is loaded.
        if(!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")){
            throw new AccessDeniedException("Privilege violation");
        }
        // The GET selects its view from the "action" parameter, while onSubmit reads "method".
        String action = request.getParameter("action");

        // A form without prgRedirect is replaced by a new one loaded through reset. Putting it in
        // the model also replaces the session-scoped "formObjectForm".
        if(!form.isPrgRedirect()) {
            form = new FormObjectForm();
            reset(form, request);
            modelMap.put("formObjectForm", form);
        } else {
            // The flag is cleared here so that a later plain GET reloads from the request instead
            // of showing stale redirected values.
            form.setPrgRedirect(false);
        }

        // Only the three reorder actions choose another view; any other value, or none, shows the
        // edit page.
        if(StringUtils.isNotEmpty(action)) {
            if (action.equals("reOrderPage")) {
                return "/emdt/reOrderPage";
            }
            if (action.equals("reOrderSection")) {
                return "/emdt/reOrderSection";
            }
            if (action.equals("reOrderField")) {
                return "/emdt/reOrderField";
            }
        }
        return "/emdt/editFormObject";
    }

    /**
     * Supplies an empty form when neither the session nor the flash attributes already hold
     * "formObjectForm".
     */
    @ModelAttribute("formObjectForm")
    public FormObjectForm createFormObjectForm() {
        return new FormObjectForm();
    }

    /**
     * Applies the action named by the "method" parameter to the object being edited. It ends with
     * a redirect, except on validation failures, which render the edit view directly, and on CSV
     * export, which writes the response itself.
     */
    @RequestMapping(value = "/emdt/formObject.form", method = RequestMethod.POST)
    protected String onSubmit(@Valid @ModelAttribute("formObjectForm") FormObjectForm form,
                              HttpServletRequest request, HttpServletResponse response, BindingResult results,
                              final RedirectAttributes redirectAttributes) throws Exception {

        // The redirect target is prepared before any action runs, so every successful path returns
        // to the same page.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);

        HttpSession session = request.getSession();
        // The form domain comes from the "emdt" application in the session, and every lookup by id
        // below searches this domain.
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        FormDomain formDomain = app.getFormDomain();

        String action = request.getParameter("method");
        log.info("action=" + action);

        // getAFObject removes "formObject" from the session. Each early return below therefore
        // puts o back, so that the rendered view and the next POST can still find it.
        AFObject o = getAFObject(form, request);

        // Set when the save branch has already invalidated the domain because of a name clash, so
        // the shared invalidation block at the end is skipped.
        boolean isDomainInvalidated = false;

        // With no "method" parameter nothing is changed; the form is only reloaded and the
        // redirect follows.
        if (StringUtils.isNotEmpty(action)) {
            // Validation runs for every action, including export and reorder, before the action is
            // dispatched.
            validate(o, results, request);
            if (results.hasErrors()) {
                session.setAttribute("formObject", o);
                return "/emdt/editFormObject";
            }


            if(action.equals("save")) {

                // The name is checked against o with the type from the form. On a clash nothing is
                // saved: the domain is invalidated at once and an error is passed to the
                // redirected page.
                boolean isFormNameExist = afObjectService.isFormNameExist(o, o.getName(), Integer.parseInt(form.getType()));
                if(isFormNameExist) {
                    app.invalidateFormDomain();
                    isDomainInvalidated = true;
                    redirectAttributes.addFlashAttribute("errors", "Name already exists");
                } else {

                    if (o instanceof FormField) { // filtered combo box
                        // if the selected parent is zero (None), the field's filter parent and the previous parent's filter child are reset

                        int selectedFieldId = 0;
                        // A missing or non-numeric selection leaves selectedFieldId at 0, which
                        // means "None". Integer.parseInt throws NumberFormatException for null as
                        // well.
                        try {
                            selectedFieldId = Integer.parseInt(form.getSelectedFilterFieldId());
                        } catch (NumberFormatException e) {
                        }

                        // The old parent is read before it is overwritten, so that the old
                        // parent's child link can be cleared when the user picks None.
                        Integer oldParentFieldId = ((FormField) o).getFilterParentField();
                        log.debug("Old ParentField Id:::" + oldParentFieldId);
                        ((FormField) o).setFilterParentField(selectedFieldId);


                        // 1. If the currently selected parent id is zero (None), reset the old parent's child to zero
                        if (selectedFieldId == 0) {
                            log.debug("Resetting the previous Parent object's child to Zero");
                            // Both null and 0 mean "no parent", so only a real old parent is
                            // looked up, cast to FormField, given child 0, saved in its own
                            // transaction and evicted.
                            if (!(oldParentFieldId == null || oldParentFieldId == 0)) {
                                AFObject parentFieldObject = formDomain.find(AFObject.FIELD, oldParentFieldId);
                                ((FormField) parentFieldObject).setFilterChildField(0);
                                log.info("Save parentFieldObject " + parentFieldObject);
                                parentFieldObject = afObjectService.saveOrUpdateWithTx(parentFieldObject);
                                afObjectService.evict(parentFieldObject);
                            }
                        }

                        /* 2. Find the chosen parent field in the form domain, get its previous child and set the currently viewed field as its child */
                        if (selectedFieldId != 0) {
                            // Links the chosen parent to this field and unlinks the parent's
                            // former child. Example: field 12 picks parent 7, whose child was 9.
                            // Field 7 gets child 12 and is saved, then field 9 gets parent 0 and
                            // is saved.
                            AFObject parentFieldObject = formDomain.find(AFObject.FIELD, selectedFieldId);
                            Integer previousChildId = ((FormField) parentFieldObject).getFilterChildField();
                            ((FormField) parentFieldObject).setFilterChildField(o.getId()); //3. Set the parent field's Child as the current field object ID
                            parentFieldObject = afObjectService.saveOrUpdateWithTx(parentFieldObject);
                            afObjectService.evict(parentFieldObject);

                            // If the parent field's previous Child is not 0- i.e None, then get the child object and set the parent object to zero.
                            if (!(previousChildId == null || previousChildId == 0)) {
                                log.debug("Reset the previous child's parent to none");
                                AFObject previousChildObj = formDomain.find(AFObject.FIELD, previousChildId);

                                // If the parent's former child is this same field (the same parent
                                // chosen again), its parent link is kept. The object is still
                                // evicted.
                                if (!previousChildId.equals(o.getId())) {
                                    ((FormField) previousChildObj).setFilterParentField(0);
                                    previousChildObj = afObjectService.saveOrUpdateWithTx(previousChildObj);
                                }
                                afObjectService.evict(previousChildObj);
                            }

                        }
                    }

                    // Selected roles are joined with a trailing comma, so {"ROLE_A","ROLE_B"}
                    // becomes "ROLE_A,ROLE_B,". A null or empty selection clears the roles.
                    String[] roles = form.roles;
                    if(roles != null && roles.length != 0) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < roles.length; i++) {
                            sb.append(roles[i] + ",");
                        }
                        o.setRoles(sb.toString());
                    } else {
                        o.setRoles(null);
                    }

                    if(o instanceof FormField) {

                        // Each rename call receives the name recorded by reset before editing, so
                        // stored data can follow a renamed field, definition or group.
                        afObjectService.renameFormFieldData(o, form.getPreviousName());
                    } else if(o instanceof FormDefinition) {
                        // An unchecked checkbox is not submitted, so each flag is true only when
                        // its parameter is exactly "true" and false in every other case.
                        if(StringUtils.isNotEmpty(request.getParameter("showNotesName")) &&
                                request.getParameter("showNotesName").equals("true")) {
                            ((FormDefinition) o).setShowNotes(true);
                        } else {
                            ((FormDefinition) o).setShowNotes(false);
                        }
                        if(StringUtils.isNotEmpty(request.getParameter("allowNotesAttachmentName")) &&
                                request.getParameter("allowNotesAttachmentName").equals("true")) {
                            ((FormDefinition) o).setAllowNotesAttachment(true);
                        } else {
                            ((FormDefinition) o).setAllowNotesAttachment(false);
                        }
                        if(StringUtils.isNotEmpty(request.getParameter("allowNotificationName")) &&
                                request.getParameter("allowNotificationName").equals("true")) {
                            ((FormDefinition) o).setAllowNotification(true);
                        } else {
                            ((FormDefinition) o).setAllowNotification(false);
                        }
                        // When notifications are off, the list of users to notify is cleared so
                        // that no stale recipients are saved.
                        if(!((FormDefinition)o).getAllowNotification()) {
                            ((FormDefinition)o).setNotifingUsers(null);
                        }

                        ((FormDefinition) o).setLiveStatus(form.getLiveStatus());
                        ((FormDefinition) o).setOwner(form.getOwner());
                        afObjectService.renameFormDefinitionData(o, form.getPreviousName());
                    } else if(o instanceof FormGroup) {
                        afObjectService.renameFormGroupData(o, form.getPreviousName());
                    }

                    log.info("Save " + o.getName());
                    // The saved instance returned by the service replaces o, so the audit calls
                    // below see the persisted object.
                    o = afObjectService.saveOrUpdateWithTx(o);
                    afObjectService.evict(o);

                    // The update key is looked up from the form's type directly, with no offset,
                    // unlike the create and remove lookups.
                    String msg = getSuccessMessage(Integer.parseInt(form.getType()), UDPATE_MODE);
                    createMessage(redirectAttributes, msg);
                    // Only definitions get this extra audit record, and it reads the parent
                    // group's name, so a definition here must have a parent.
                    if(Integer.parseInt(form.getType()) == AFObject.DEFINTION) {
                        String auditAction = "Form Definition Updated";
                        String formMsg = "Form Definition Group: " + o.getParent().getName() + " ,Name: "
                                + o.getName() ;
                        Auditor.logAuditRecords(app.getCurrentUser().getId(),
                                null, auditAction, formMsg, "EMDT", null);
                    }
                    // Every saved type is audited through the service with the current user.
                    afObjectService.auditFormUpdation(app.getCurrentUser(),o);
                }
                // export the patient only if one has been set
                if(app.getPatient() != null) {
                    // The patient record is exported after any save attempt, including one stopped
                    // by a name clash, as long as a patient is set on the application.
                    log.info("Export patient record to xml, id=" + app.getPatient().getId() );
                    PatientXMLArchiver.exportPatientRecordToXML(app.getPatient(),app.getCurrentUser());
                }
            } else if(action.equals("createChild")) {
                // validation
                if (StringUtils.isBlank(form.getNewName()) || StringUtils.isBlank(form.getNewLabel())) {
                    // The errors go in a request attribute rather than a flash attribute, because
                    // the edit view is rendered directly instead of redirecting.
                    request.setAttribute("errors", "Name and Label is required");
                    session.setAttribute("formObject", o);
                    return "/emdt/editFormObject";
                }

                // If createChild returns null, nothing is added and no message is set. The domain
                // is still invalidated below because the action is "createChild".
                AFObject child = o.createChild();
                if(child != null) {
                    child.setName(form.getNewName());
                    child.setDescription(form.getNewDescription());
                    child.setLabel(form.getNewLabel());

                    // form name must be unique per type
                    boolean isFormNameExist = afObjectService.isFormNameExist(o, child.getName(), Integer.parseInt(form.getType()));
                    if(isFormNameExist){
                        request.setAttribute("errors", "Field name already exists");
                        session.setAttribute("formObject", o);
                        return "/emdt/editFormObject";
                    }

                    try {
                        // addChild can refuse the child with an IllegalStateException, whose
                        // message is shown to the user.
                        o.addChild(child);
                    } catch (IllegalStateException e) {
                        request.setAttribute("errors", e.getMessage());
                        session.setAttribute("formObject", o);
                        return "/emdt/editFormObject";
                    }
                    // Only the parent is saved; the new child is stored through the saved parent.
                    o = afObjectService.saveOrUpdateWithTx(o);

                    // The new-child inputs are cleared because this same form is flashed back to
                    // the redirected page, and reset does not clear them.
                    form.setNewDescription(null);
                    form.setNewName(null);
                    form.setNewLabel(null);

                    // Uses the create key for the form's type plus one; see getCreateMessage.
                    String msg = getSuccessMessage(Integer.parseInt(form.getType()), CREATE_MODE);
                    createMessage(redirectAttributes, msg);
                    afObjectService.auditFormCreation(app.getCurrentUser(),o,child);
                }
            } else if(action.equals("removeChildren")) {
                String[] selected = form.getSelected();
                // Each selected value is parsed as a child id, looked up under o, removed from o's
                // children and audited. A single save after the loop stores all removals.
                for(int i = 0; i < selected.length; i++) {
                    log.debug("i="+i);
                    log.debug("selected[i]="+selected[i]);
                    log.debug("o.name="+o.getName());
                    AFObject child = o.getChild(Integer.valueOf(selected[i]));
                    o.getChildren().remove(child);
                    afObjectService.auditFormDeletion(app.getCurrentUser(),o,child);
                }
                o = afObjectService.saveOrUpdateWithTx(o);

                String msg = getSuccessMessage(Integer.parseInt(form.getType()), REMOVE_MODE);
                // The remove lookup returns null for types it does not match, so a message is only
                // set when a key was found.
                if(msg != null) {
                    createMessage(redirectAttributes, msg);
                }
            } else if(action.equals("move")) {
                // Both parameters must be numeric; the child id and signed amount are passed to
                // moveChild unchanged, and o is saved afterwards.
                Integer id = Integer.valueOf(request.getParameter("moveId"));
                int amount = Integer.parseInt(request.getParameter("moveAmount"));
                o.moveChild(id, amount);
                o = afObjectService.saveOrUpdateWithTx(o);
            }
            else if(action.equals("exportData")) {
                // Export only applies to form definitions; for any other type this cast throws
                // ClassCastException.
                FormDefinition def = (FormDefinition) o;
                String filename = def.getName() + ".csv";

                // Set filename for download
                response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
                response.setContentType("text/csv");

                // Consultation notes are selected by the definition's path in string form and
                // written out together with the definition.
                List<ConsultationNote> notes =  consultationNoteService.getConsultationNotes(def.getPath().toString());
                CSVFormMarshaller m = new CSVFormMarshaller( def, notes );

                PrintWriter out = response.getWriter();
                m.marshall(out);
                out.close();
                // Returning null tells Spring that the response is already complete. This path
                // also skips reset, so "formObject" stays out of the session until a later GET
                // reloads it.
                return null;
            }
            else if(action.equals("reOrderPage")) {
                String reorderStr = form.getReorderStr();
                // With no reorder string the object is left as it is, but the success message is
                // still shown.
                if(reorderStr != null){
                    o = afObjectService.reorderPage(reorderStr, o, formDomain);
                }

                // Reorder messages are literal text rather than message keys.
                createMessage(redirectAttributes, "Re-ordered pages saved successfully.");
            }
            else if(action.equals("reOrderSection")) {
                String reorderStr = form.getReorderStr();
                if(reorderStr != null){
                    o = afObjectService.reorderSection(reorderStr, o, formDomain);
                }

                createMessage(redirectAttributes, "Re-ordered sections saved successfully.");
            }
            else if(action.equals("reOrderField")) {
                String reorderStr = form.getReorderStr();
                if(reorderStr != null){
                    o = afObjectService.reorderFields(reorderStr, o, formDomain);
                }

                createMessage(redirectAttributes, "Re-ordered fields saved successfully.");
            }
            else if(action.equals("addBanding")){
                // Each missing part is rejected under the "errors" field. The default message of
                // each rejection names the missing input.
                if (form.getBandingDataNew().getLowerBand() == null){
                    results.rejectValue("errors","errors.required=","bandingDataNew.lowerBand");
                }
                if (form.getBandingDataNew().getHigherBand() == null){
                    results.rejectValue("errors","errors.required=","bandingDataNew.higherBand");
                }
                FormField ff = (FormField)o;
                // Field type 102 with no input type needs an assigned value, and traffic-light
                // fields need a colour and a message. Other fields only need the two bounds.
                if (ff.getInputType() == FormField.NONE && ff.getFieldType() == 102) {
                    // assign value
                    if (form.getBandingDataNew().getAssignValue() == null){
                        results.rejectValue("errors","errors.required=","bandingDataNew.assignValue");
                    }
                }
                else if (ff.getInputType() == FormField.TRAFFICLIGHT) {
                    if (StringUtils.isBlank(form.getBandingDataNew().getAssignColor())){
                        results.rejectValue("errors","errors.required=","bandingDataNew.assignColor");
                    }
                    if (StringUtils.isBlank(form.getBandingDataNew().getMessage())){
                        results.rejectValue("errors","errors.required=","bandingDataNew.message");
                    }
                }
                // On any error the edit view is rendered directly with o put back in the session,
                // and the new banding is not added.
                if (results.hasErrors()){
                    session.setAttribute("formObject", o);
                    return "/emdt/editFormObject";
                }
                // The new band is appended and the list is sorted by lower bound, ascending. Bands
                // with lower bounds 10, 0 and 5 end up in the order 0, 5, 10.
                ff.getBandingData().add(form.getBandingDataNew());
                ff.getBandingData().sort(new Comparator<BandingData>() {
                    public int compare(BandingData o1, BandingData o2) {
                        Double s1 = o1.getLowerBand();
                        Double s2 = o2.getLowerBand();
                        return s1.compareTo(s2);
                    }
                });
                // The XML value is rebuilt from the sorted list so that the stored representation
                // matches the in-memory bands before saving.
                ff.setBandingDataXmlValue(ff.convertBandingDataToXml());
                o = afObjectService.saveOrUpdateWithTx(o);
                // A fresh BandingData replaces the submitted one so the redirected page shows
                // empty inputs.
                form.setBandingDataNew(new BandingData());
                String msg = "Banding Created Successfully.";
                createMessage(redirectAttributes, msg);
                String auditAction = "Form Field Banding Created";
                String formMsg = "Banding Created for field " + ff.getName();
                Auditor.logAuditRecords(app.getCurrentUser().getId(),
                        null, auditAction, formMsg, "EMDT", null);
            }
            else if(action.equals("removeBanding")){
                // Without a selected index the edit view is shown again with an error, and nothing
                // is removed.
                if (form.getSelectedBandingDataIndex() == null){
                    results.rejectValue("errors","errors.required=","bandingDataIndex");
                    session.setAttribute("formObject", o);
                    return "/emdt/editFormObject";
                }
                FormField ff = (FormField)o;
                // Builds a copy of the list without the selected position. With three bands and
                // index 1, bands 0 and 2 remain; an index outside the list removes nothing.
                List<BandingData> bandingDatanew = new ArrayList<BandingData>() ;
                for (int i=0; i<ff.getBandingData().size();i++) {
                    if(i != form.getSelectedBandingDataIndex()){
                        bandingDatanew.add(ff.getBandingData().get(i));
                    }
                }
                ff.setBandingData(bandingDatanew);
                // The XML value is regenerated so that the stored representation drops the removed
                // band as well.
                ff.setBandingDataXmlValue(ff.convertBandingDataToXml());
                o = afObjectService.saveOrUpdateWithTx(o);
                form.setSelectedBandingDataIndex(null);
                String msg = "Banding Removed Successfully.";
                createMessage(redirectAttributes, msg);
                String auditAction = "Form Field Banding Removed";
                String formMsg = "Banding Removed for field" + ff.getName();
                Auditor.logAuditRecords(app.getCurrentUser().getId(),
                        null, auditAction, formMsg, "EMDT", null);
            }

            // invalidate the domain unless it has already been invalidated
            if( ( action.equals("save") || action.equals("createChild") || action.equals("removeChildren") ||
                  action.equals("addBanding") || action.equals("removeBanding") || action.equals("move") ||
                  action.equals("reOrderPage") || action.equals("reOrderSection") || action.equals("reOrderField")
                ) && !isDomainInvalidated)
            {
                // Runs for every changing action except a save blocked by a name clash. The
                // application's form domain is invalidated synchronously, so the next lookup does
                // not reuse the cached tree.
                try {
                    app.invalidateFormDomain();

                    // invalidate the export domain asynchronously
                    final Domain domain = getDomain(request);
                    new Thread() {
                        public void run() {
                            domain.invalidate();
                        }
                    }.start();
                } catch (ExportException e) {
                    log.warn("Error while invalidating domain", e);
                }
            }
        }

        // reset reloads the form and puts the current object back in the session for the next
        // request, and the flag tells the GET after the redirect to keep this form.
        reset(form, request);
        form.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("formObjectForm", form);

        return "redirect:" + redirectUrl;
    }

    /**
     * Looks up the bean named "domain" in the root web application context;
     * getRequiredWebApplicationContext throws IllegalStateException when no such context exists.
     */
    private Domain getDomain(HttpServletRequest request) {
        WebApplicationContext context = WebApplicationContextUtils.getRequiredWebApplicationContext(request.getSession().getServletContext());
        return (Domain) context.getBean("domain");
    }

    /**
     * Fills the form from the object named by the "type" and "id" request parameters and stores
     * that object as the session's "formObject", so that getAFObject can use it on the next POST.
     */
    private void reset(FormObjectForm form, HttpServletRequest request) {

        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        FormDomain formDomain = app.getFormDomain();

        String type = request.getParameter("type");
        form.setType(type);

        String id = request.getParameter("id");
        form.setId(id);

        // When either parameter is missing, only the null type and id are stored on the form, and
        // the session's "formObject" is left untouched.
        if(type == null || id == null) {
            return;
        }

        int iType = Integer.parseInt(type);
        Integer lId = Integer.valueOf(id);

        AFObject formObject = null;
        if(session.getAttribute("formObject")!= null) {
            formObject = (AFObject) session.getAttribute("formObject");
        }

        // The session copy is reused when its id matches, which keeps edits restored after a
        // failed validation. Example: a session holding field 12 and a request for id 12 reuse it,
        // while id 15 is looked up in the domain.
        if(formObject == null || formObject.getId().intValue() != lId.intValue()) {
            formObject = formDomain.find(iType, lId);
        }

        // The real path of the web root is passed so that a custom JSP for the object can be
        // detected.
        setAFObjectDto(formObject, form, session.getServletContext().getRealPath("/"));
        // The name before editing is recorded so that save can rename stored data when the name
        // changes.
        String previousName = formObject.getName();
        form.setPreviousName(previousName);

        List<String> fieldNames = new ArrayList<String>();
        if(formObject instanceof FormDefinition) {

            // A definition's field names are collected three levels down: page, then section, then
            // field.
            for(AFObject formPage : formObject.getChildren()) {
                for(AFObject formSection : formPage.getChildren()) {
                    for(AFObject formField : formSection.getChildren()) {
                        fieldNames.add(formField.getName());
                    }
                }
            }
            form.setFieldNames(fieldNames);

            // A definition without a live status is shown as LIVE.
            if(((FormDefinition)formObject).getLiveStatus()==null) {
                form.setLiveStatus(FormDefinition.LIVE);
            } else {
                form.setLiveStatus(((FormDefinition)formObject).getLiveStatus());
            }

            // Active user names are loaded only once, because a form carried over a redirect
            // already holds them.
            if(form.getUserNames().isEmpty()) {
                List<User> users = userService.getAllActiveUsers();
                for(User user : users) {
                    form.getUserNames().add(user.getUsername());
                }
            }

            // A definition without an owner defaults to the current user.
            if (((FormDefinition) formObject).getOwner() == null) {
                form.setOwner(app.getCurrentUser().getUsername());
            } else {
                form.setOwner(((FormDefinition) formObject).getOwner());
            }

        }

        if(formObject.getType() == AFObject.FIELD) { // filtered combo box parent field
            // The value read here is the field's filter parent, not its child; it preselects the
            // parent choice in the view.
            Integer filterChildId = ((FormField)formObject).getFilterParentField();
            if(filterChildId != null) {
                form.setSelectedFilterFieldId(filterChildId.toString());
            }
            List<FormField> listFields = new ArrayList<FormField>();
            AFObject formObj = FormDefinitionHelper.findFormDefinition(formObject);

            // Every field of the enclosing definition except this one is offered as a filter
            // parent, so a field cannot choose itself.
            List<AFObject> formFields = FormDefinitionHelper.getFieldList(AFObject.FIELD, null, formObj);

            for(AFObject child : formFields) {
                if(child instanceof FormField) {
                    FormField field = (FormField) child;
                    if(!field.getId().equals(formObject.getId())) {
                        listFields.add((FormField) child);
                    }
                }
            }

            form.setFormFieldsTypeList(listFields);
        }

        // Roles are cleared on every reload, so a roles array from an earlier submission is not
        // shown again.
        form.setRoles(null);

        // Sequence names are fetched only when the form has none yet.
        if(form.getSequenceNames() == null || form.getSequenceNames().isEmpty()) {
            List<String> sequenceNames = formSequenceService.listOfFormSequenceNames();
            form.setSequenceNames(sequenceNames);
        }

        // Seeds the value maps with one key per named field: null values for a page's fields, and
        // empty strings for a section's fields or for a single field. Blank names are skipped, and
        // each child is cast to FormField.
        if (formObject instanceof FormPage) {
            for(AFObject formSection : formObject.getChildren()) {
                for(AFObject afobj : formSection.getChildren()) {
                    FormField formField = (FormField) afobj;

                    String key = formField.getName();
                    if (key != null && key.trim().length() != 0 ) {
                        form.getValue().put(formField.getName(), null);
                        form.getMultiValue().put(formField.getName(), null);
                    }
                }
            }
        }
        //take the fields of the corresponding section
        else if(formObject instanceof FormSection){
            for(AFObject afobj : formObject.getChildren()) {
                FormField formField = (FormField) afobj;

                String key = formField.getName();
                if (key != null && key.trim().length() != 0 ) {
                    form.getValue().put(formField.getName(), "");
                    form.getMultiValue().put(formField.getName(), null);
                }
            }
        }
        //takes the corresponding field itself
        else if(formObject instanceof FormField){
            FormField formField= (FormField) formObject;
            String key = formField.getName();
            if (key != null && key.trim().length() != 0 ) {
                form.getValue().put(formField.getName(), "");
                form.getMultiValue().put(formField.getName(), null);
            }
        }


        // Stores the object for the next POST, where getAFObject will take it out again.
        session.setAttribute("formObject", formObject);
    }

    /**
     * Rebuilds the edited object from the session copy. It returns null if no reset stored one,
     * and it removes the attribute, so each stored object serves a single POST.
     */
    private AFObject getAFObject(FormObjectForm form, HttpServletRequest request) {
        HttpSession session = request.getSession();
        AFObject formObject = null;
        if(session.getAttribute("formObject")!= null) {
            formObject = (AFObject) session.getAttribute("formObject");
            session.removeAttribute("formObject");
            // DTO values submitted through the form overwrite the common properties, including the
            // id and the name.
            formObject = convertDtoToAFObject(formObject, form.getFormObject());

            // Properties that the DTO does not carry are copied from the form's typed objects;
            // only the branch that matches o's class applies.
            if(formObject instanceof FormDefinition) {
                ((FormDefinition)formObject).setPrimaryKeyField(form.getFormDefinition().getPrimaryKeyField());
                ((FormDefinition)formObject).setOwner(form.getFormDefinition().getOwner());
            } else if(formObject instanceof FormPage) {
                ((FormPage)formObject).setSectionsPerRow(form.getFormPage().getSectionsPerRow());
            } else if(formObject instanceof FormField) {
                ((FormField)formObject).setPattern(form.getFormField().getPattern());
                ((FormField)formObject).setDefaultValueText(form.getFormField().getDefaultValueText());
                ((FormField)formObject).setRequired(form.getFormField().isRequired());
                ((FormField)formObject).setSyncWithReference(form.getFormField().isSyncWithReference());
                ((FormField)formObject).setOptionsMapName(form.getFormField().getOptionsMapName());
                ((FormField)formObject).setOptionsMapDomain(form.getFormField().getOptionsMapDomain());
                ((FormField)formObject).setExternalReferenceForm(form.getFormField().getExternalReferenceForm());
                ((FormField)formObject).setExternalReferenceField(form.getFormField().getExternalReferenceField());
                ((FormField)formObject).setMin(form.getFormField().getMin());
                ((FormField)formObject).setMax(form.getFormField().getMax());
                ((FormField)formObject).setBindExpression(form.getFormField().getBindExpression());
                ((FormField)formObject).setDefaultSequenceName(form.getFormField().getDefaultSequenceName());
                ((FormField)formObject).setFilterChildField(form.getFormField().getFilterChildField()); // fields for the filtered combo box
                ((FormField)formObject).setFilterParentField(form.getFormField().getFilterParentField());
                ((FormField)formObject).setStyle(form.getFormField().getStyle());
                ((FormField)formObject).setFilterHospitalCode(form.getFormField().getFilterHospitalCode());
            }
        }
        return formObject;
    }

    /**
     * Puts the DTO and the typed object into the form, and sets customForm when a hand-written JSP
     * exists for the enclosing definition.
     */
    private void setAFObjectDto(AFObject o, FormObjectForm form, String rootDir) {
        AFObjectDto formObject = convertAFObjectToDto(o);
        form.setFormObject(formObject);

        File file = null;

        if(o instanceof FormDomain) {
            form.setFormDomain((FormDomain)o);
            form.getFormDomain().setChildren(o.getChildren());
        } else if(o instanceof FormGroup) {
            form.setFormGroup((FormGroup)o);
            form.getFormGroup().setChildren(o.getChildren());
        } else if(o instanceof FormDefinition) {
            // Custom forms are located at rootDir/emdt/tiles/forms/<group>/<definition>/1.jsp. A
            // definition's own parent is the group.
            file = new File(rootDir + File.separator + "emdt" + File.separator + "tiles"+
                    File.separator + "forms" + File.separator + o.getParent().getName() + File.separator +
                    o.getName() + File.separator + "1.jsp");

            form.setFormDefinition((FormDefinition)o);
            form.getFormDefinition().setChildren(o.getChildren());
        } else if(o instanceof FormPage) {
            // A page climbs one level to reach the definition and two levels to reach the group.
            file = new File(rootDir + File.separator + "emdt" + File.separator + "tiles"+
                    File.separator + "forms" + File.separator + o.getParent().getParent().getName() + File.separator +
                    o.getParent().getName() + File.separator + "1.jsp");

            form.setFormPage((FormPage)o);
            form.getFormPage().setChildren(o.getChildren());
        } else if(o instanceof FormSection) {
            file = new File(rootDir + File.separator + "emdt" + File.separator + "tiles"+
                    File.separator + "forms" + File.separator + o.getParent().getParent().getParent().getName() + File.separator +
                    o.getParent().getParent().getName() + File.separator + "1.jsp");

            form.setFormSection((FormSection)o);
            form.getFormSection().setChildren(o.getChildren());
        } else if(o instanceof FormField) {
            // A field's parents are, in order, section, page, definition and group, so four
            // getParent calls reach the group and three reach the definition.
            file = new File(rootDir + File.separator + "emdt" + File.separator + "tiles"+
                    File.separator + "forms" + File.separator + o.getParent().getParent().getParent().getParent().getName() + File.separator +
                    o.getParent().getParent().getParent().getName() + File.separator + "1.jsp");
            form.setFormField((FormField)o);
            form.getFormField().setChildren(o.getChildren());
        }

        // The flag is only ever set to true here, never reset to false.
        if(file != null && file.exists()) {
            form.setCustomForm(true);
        }

    }

    /**
     * Copies the editable properties into a DTO for binding. Each extra group of properties is
     * added only for the class it belongs to, and height is included for fields only when their
     * field type is 101.
     */
    private AFObjectDto convertAFObjectToDto(AFObject o) {
        AFObjectDto formObject = new AFObjectDto();

        formObject.setId(o.getId());
        formObject.setDomainName(o.getDomainName());
        formObject.setName(o.getName());
        formObject.setDescription(o.getDescription());
        formObject.setLabel(o.getLabel());
        if(o instanceof FormDefinition) {
            formObject.setColourCode(o.getColourCode());
            formObject.setTumourGroup(o.getTumourGroup());
        }

        if(o instanceof FormSection ){
            formObject.sethAlign(o.getHAlign());
            formObject.setvAlign(o.getVAlign());
            formObject.setWidth(o.getWidth());
            formObject.setHeight(o.getHeight());
        }

        if(o instanceof FormField ){
            formObject.setLabelUrl(o.getLabelUrl());
            formObject.setLabelAlign(o.getLabelAlign());
            formObject.setLabelType(o.getLabelType());

            formObject.setAlignment(o.getAlignment());
            formObject.setWidth(o.getWidth());
            if(((FormField) o).getFieldType().intValue() == 101){
                formObject.setHeight(o.getHeight());
            }

        }

        // Type and roles are copied last and apply to every class.
        formObject.setType(o.getType());
        formObject.setRoles(o.getRoles());

        return formObject;
    }

    /**
     * Writes the bound DTO values back onto the session object, mirroring convertAFObjectToDto.
     * Type is not copied back, so the object keeps its own class and type.
     */
    private AFObject convertDtoToAFObject(AFObject formObject, AFObjectDto o) {
        formObject.setId(o.getId());
        formObject.setDomainName(o.getDomainName());
        formObject.setName(o.getName());
        formObject.setDescription(o.getDescription());
        formObject.setLabel(o.getLabel());
        if(formObject instanceof FormDefinition) {
            formObject.setColourCode(o.getColourCode());
            formObject.setTumourGroup(o.getTumourGroup());
        }

        if(formObject instanceof FormSection){
            formObject.setHAlign(o.gethAlign());
            formObject.setVAlign(o.getvAlign());
            formObject.setWidth(o.getWidth());
            formObject.setHeight(o.getHeight());
        }

        if(formObject instanceof FormField){
            formObject.setLabelUrl(o.getLabelUrl());
            formObject.setLabelAlign(o.getLabelAlign());
            formObject.setLabelType(o.getLabelType());

            formObject.setAlignment(o.getAlignment());
            formObject.setWidth(o.getWidth());
            // The height rule matches convertAFObjectToDto, so height round-trips only for fields
            // of type 101.
            if(((FormField) formObject).getFieldType().intValue() == 101){
                formObject.setHeight(o.getHeight());
            }
        }

        formObject.setRoles(o.getRoles());

        return formObject;
    }

    private void createMessage(RedirectAttributes redirectAttributes, String message) {
        // The value survives exactly one redirect as "successMsg".
        redirectAttributes.addFlashAttribute("successMsg", message);
    }

    /**
     * Picks the message key for the action mode; the result may be null when the type is not
     * matched.
     */
    private String getSuccessMessage(int type, int mode) {

        String key = null;

        if(mode == CREATE_MODE) {
            key = getCreateMessage(type);
        } else if(mode == REMOVE_MODE) {
            key = getRemovedMessage(type);
        } else {
            key = getUpdateMessage(type);
        }

        return key;
    }

    private String getCreateMessage(int type) {
        String messageKey =  null;
        // The switch tests type + 1, so a form whose type is one below AFObject.PAGE gets
        // PAGE_CREATE_SUCCESS_MSG. Unmatched values return null.
        switch (++type) {
            case AFObject.GROUP:
                messageKey = FORMGROUP_CREATE_SUCCESS_MSG;
                break;
            case AFObject.DEFINTION:
                messageKey = FORM_CREATE_SUCCESS_MSG;
                break;
            case AFObject.PAGE:
                messageKey = PAGE_CREATE_SUCCESS_MSG;
                break;
            case AFObject.SECTION:
                messageKey = SECTION_CREATE_SUCCESS_MSG;
                break;
            case AFObject.FIELD:
                messageKey = FIELD_CREATE_SUCCESS_MSG;
                break;
        }
        return messageKey;
    }

    private String getRemovedMessage(int type) {
        String messageKey =  null;
        // The same type + 1 lookup as for creation, but it returns the removal keys; unmatched
        // values return null.
        switch (++type) {
            case AFObject.GROUP:
                messageKey = FORMGROUP_REMOVED_SUCCESS_MSG;
                break;
            case AFObject.DEFINTION:
                messageKey = FORM_REMOVED_SUCCESS_MSG;
                break;
            case AFObject.PAGE:
                messageKey = PAGE_REMOVED_SUCCESS_MSG;
                break;
            case AFObject.SECTION:
                messageKey = SECTION_REMOVED_SUCCESS_MSG;
                break;
            case AFObject.FIELD:
                messageKey = FIELD_REMOVED_SUCCESS_MSG;
                break;
        }
        return messageKey;
    }

    private String getUpdateMessage(int type) {
        String messageKey =  null;
        // Update keys use the type without an offset, and this is the only lookup that covers
        // DOMAIN.
        switch (type) {
            case AFObject.DOMAIN:
                messageKey = FORMDOMAIN_UPDATE_SUCCESS_MSG;
                break;
            case AFObject.GROUP:
                messageKey = FORMGROUP_UPDATE_SUCCESS_MSG;
                break;
            case AFObject.DEFINTION:
                messageKey = FORM_UPDATE_SUCCESS_MSG;
                break;
            case AFObject.PAGE:
                messageKey = PAGE_UPDATE_SUCCESS_MSG;
                break;
            case AFObject.SECTION:
                messageKey = SECTION_UPDATE_SUCCESS_MSG;
                break;
            case AFObject.FIELD:
                messageKey = FIELD_UPDATE_SUCCESS_MSG;
                break;
        }
        return messageKey;
    }

    /**
     * Validates the edited form object.
     */
    public void validate(AFObject o, BindingResult results, HttpServletRequest request) {
        // Width and height are rejected only when they are present but are not Integer instances.
        if(o.getWidth() != null && !(o.getWidth() instanceof Integer)) {
            results.rejectValue("errors", "errors", "width should be integer value");
        }

        if(o.getHeight() != null && !(o.getHeight()instanceof Integer)) {
            results.rejectValue("errors", "errors", "height should be integer value");
        }

        // an unchecked checkbox is not submitted, so reset the required flag explicitly
        if(o instanceof FormField && request.getParameter("formObject.required")==null) {
            ((FormField)o).setRequired(false);
            // The referenced-field check sits inside the unchecked-required branch. It applies to
            // fields of type 102 with no input type, and to traffic-light fields, when no
            // referenced field is set.
            if((
                    (((FormField)o).getInputType() == FormField.NONE && ((FormField) o).getFieldType() == 102 ) ||
                    (((FormField)o).getInputType() == FormField.TRAFFICLIGHT)) && ((FormField)o).getReferencedField() == null){
                results.rejectValue("errors","errors.required=","ReferencedField can not be empty.");
            }
        }

    }
}
