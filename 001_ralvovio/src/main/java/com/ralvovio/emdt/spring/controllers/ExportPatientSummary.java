/*
 * Handles a POST that exports chosen patient summaries as an XML download. It first works out the
 * owner filter from the request or the session and stores the matching summary list in the
 * session. It then builds a form from the session's current summary. Next it loads each selected
 * id and detaches the summary, its forms and their fields from the Hibernate session. Finally it
 * passes the collected summaries, the model and the response to
 * SerialiseContextXSLTView.createXsltSource.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.forms.PatientSummaryForm;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryForm;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.serialisation.SerialiseContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ExportPatientSummary {

    /**
     * One name serves as both the request parameter and the session attribute that remembers the
     * filter choice.
     */
    public static final String FILTER_KEY = "filter";
    @Autowired
    private PatientSummaryService patientSummaryService;

    @RequestMapping(value = "/emdt/exportPatientSummary.form", method = RequestMethod.POST)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        PatientSummaryForm patientSummaryForm = new PatientSummaryForm();

        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        // A non-empty request parameter wins over the value kept in the session, so the last
        // choice holds for later requests that omit it.
        String filter = StringUtils.isNotEmpty(request.getParameter(FILTER_KEY)) ? request.getParameter(FILTER_KEY) : (String) session.getAttribute(FILTER_KEY);
        String createdBy = null;
        // The session is set to "true" before the check and changed to "false" only in the else
        // branch, so it ends up holding the filter that took effect.
        session.setAttribute(FILTER_KEY, "true");
        // Example: a filter of "false" leaves createdBy null and stores "false"; a blank filter or
        // "true" limits the list to the current user's username.
        if (StringUtils.isEmpty(filter) || filter.equals("true"))
            createdBy = app.getCurrentUser().getUsername();
        else {
            session.setAttribute(FILTER_KEY, "false");
        }
        List<PatientSummary> summaries = patientSummaryService.list(createdBy);
        session.setAttribute("summaries", summaries);

        // The form is put in the model after reset, so it carries the session's current summary
        // and an empty selection.
        reset(request, patientSummaryForm);

        modelMap.put("patientSummaryForm", patientSummaryForm);
        Integer[] selected = ArrayUtils.toInteger(request.getParameterValues("selected"));
        SerialiseContext context = new SerialiseContext();
        // Ids that load as null are skipped, so the list can be shorter than the selected array.
        List<PatientSummary> list = new ArrayList<>(selected.length);
        for (int i = 0; i < selected.length; i++) {
            PatientSummary patientSummary = patientSummaryService.load(selected[i]);
            if (patientSummary != null) {
                // Each summary, its summary-form collection and every form's fields are evicted
                // before serialisation.
                HibernateSession.evict(patientSummary);
                HibernateSession.evict(patientSummary.getSummaryForms());
                for (SummaryForm sf : patientSummary.getSummaryForms()) {
                    HibernateSession.evict(sf.getFormFields());
                }
                list.add(patientSummary);
            }
        }
        // With no loaded summaries, neither data nor filename is put in the model.
        if (list.size() > 0) {
            context.getPatientSummary().addAll(list);
            modelMap.put("data", context);
            modelMap.put("filename", "patient-summary-export.xml");
        }

        SerialiseContextXSLTView.createXsltSource(modelMap, response);
        // No view name is returned; output goes through the response handed to the view call
        // above.
        return null;
    }

    /**
     * Copies the session's "patientSummary" attribute into the form and clears its selection to an
     * empty array.
     */
    public void reset(HttpServletRequest request, PatientSummaryForm patientSummaryForm) {
        HttpSession session = request.getSession();
        PatientSummary patientSummary = (PatientSummary) session.getAttribute("patientSummary");
        patientSummaryForm.setPatientSummary(patientSummary);
        patientSummaryForm.setSelected(new String[0]);
    }
}
