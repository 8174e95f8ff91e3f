/*
 * Builds a print view of the form stored in one consultation note, either as a page or as a PDF;
 * the two handlers differ only in the view name they return. Each handler checks the user's roles
 * and then calls printForm. printForm loads the note by its guid, finds its care spell, patient
 * and form definition, and fills a ConsultationNoteForm through setconsultationNoteForm. It also
 * adds the note's comments to the model. When note_id is missing or matches no note, printForm
 * only sets an errorMsg request attribute and returns, and the handler still returns its view.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.CareSpellService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.AFObjectService;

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

/**
 * A controller that returns a print-friendly view of the form in a consultation note, as a page or as a PDF.
 */
@Controller
public class PrintFormController {
    private static final Logger log = LoggerFactory.getLogger(PrintFormController.class);

    @Autowired
    private CommentsService commentsService;
    @Autowired
    private ConsultationNoteService consultationNoteService;
    @Autowired
    private AFObjectService afObjectService;
    @Autowired
    private CareSpellService careSpellService;

    /**
     * Shows the print view of a consultation note form.
     *
     * @return the print form view
     * @throws Exception
     */
    @RequestMapping(value = "/emdt/printForm.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        log.debug("Start handleRequestInternal");

        WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        // Roles are checked before the request is read, so a user without any listed role gets
        // AccessDeniedException.
        if (!webapp.isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_MEETINGS", "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        printForm(modelMap, request);

        return "/emdt/printForm";
    }

    @RequestMapping(value = "/emdt/printFormPdf.form", method = RequestMethod.GET)
    protected String formBackingObjectpdf(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        log.debug("Start handleRequestInternal");
        WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
        if (!webapp.isAnyRoleGranted("ROLE_EMDT", "ROLE_REFERRAL", "ROLE_NMDT_COORD", "ROLE_MEETINGS", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }


        printForm(modelMap, request);

        return "/emdt/printFormPdf";
    }

    /**
     * Prepares the print form and puts it, the patient and the note's comments in the model.
     */
    private void printForm(ModelMap modelMap, HttpServletRequest request) {
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        String noteGuid = request.getParameter("note_id");
        if (StringUtils.isEmpty(noteGuid)) {
            String error = "Bad or missing parameter note_id, found " + noteGuid;
            request.setAttribute("errorMsg", error);
            log.warn(error);
            return;
        }

        // The note is looked up by the guid string passed in note_id.
        ConsultationNote note = consultationNoteService.loadByGuid(noteGuid);
        if (note == null) {
            String error = "Unable to find note with id " + noteGuid;
            request.setAttribute("errorMsg", error);
            log.warn(error);
            return;
        }

        CareSpell cs = careSpellService.load(note.getCareSpellId());
        // The form definition is looked up first in the application's in-memory form domain, and
        // is read from the database only when it is not found there.
        FormDefinition form = (FormDefinition) app.getFormDomain().find(note.getFormName());
        if (form == null) {
            form = afObjectService.getFormDefinition(note.getFormName()); // have to go to db
        }

        // The patient comes from the note's care spell, not from the patient held by the
        // application object.
        Patient patient = cs.getPatient();
        ConsultationNoteForm consultationNoteForm = new ConsultationNoteForm();
        setconsultationNoteForm(request,session, app, consultationNoteForm, form.getName(), form,note);

        /* Get comments list if any based on the consultation note */
        List<CommentDTO> commentsDTOList = commentsService.getAllCommentsBasedOnConsultationNoteId(note.getId());
        modelMap.put("patient", patient);
        modelMap.put("commentsDTOList",commentsDTOList);
        modelMap.put("consultationNoteForm",consultationNoteForm);
    }

    private void setconsultationNoteForm(HttpServletRequest request,HttpSession session, EMDTApplication app,
                                         ConsultationNoteForm consultationNoteForm, String formName, FormDefinition fd, ConsultationNote note) {
        String labelValue = fd.getLabel();

        if (note != null) {
            try {
                // The note is marked editable before the FormView is built from the definition,
                // the note and the web application's real root path.
                note.setEditable(true);
                FormView formView = new FormView(fd, note, session.getServletContext().getRealPath("/"), "emdt");
                formView = consultationNoteService.constructFormView(formView, formName, labelValue);
                consultationNoteForm.reset(formView, session.getServletContext().getRealPath("/"));
            } catch (Exception ex) {
                final String errorMsg = ReferralsUtil.getMessage("errors.form.create");
                request.setAttribute("errorMsg", errorMsg);
            }
        }
    }
}
