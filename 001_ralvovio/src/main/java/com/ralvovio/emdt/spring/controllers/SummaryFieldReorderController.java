/*
 * Handles the save and move actions of the summary-field reorder page, working on a PatientSummary
 * and a SummaryForm held in the session. A save persists the session summary; a move swaps one
 * summary field with its neighbour among the fields of the same form section, then shows the
 * reorder view again with the form definition. Save and any other action that is not a move
 * redirect to the summary load page by the summary's GUID.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.entities.reports.SummaryField;
import com.ralvovio.entities.reports.SummaryForm;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SummaryFieldReorderController {

	private static final Logger log = LoggerFactory.getLogger(PatientSummaryController.class);

	public static final String FILTER_KEY = "patientSummaryListFilter";

	@Autowired
	private PatientSummaryService patientSummaryService;
	
	@Autowired
	private com.ralvovio.webapp.services.AFObjectService afObjectService;

	@RequestMapping(value = { "/emdt/summaryFieldActions.form" }, method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

		if (!((com.ralvovio.webapp.WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
			throw new org.springframework.security.access.AccessDeniedException("Privilege violation: user does not have appropriate roles");
		}

		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

		PatientSummary ps = (PatientSummary) session.getAttribute("patientSummary");

		// The method parameter is required; a missing one throws NullPointerException on the
		// comparison below.
		String action = request.getParameter("method");

		if (action.equals("save")) {
			log.debug("Save the Summary Fields Starts.");
			patientSummaryService.saveOrUpdate(ps);
			log.debug("Save the Summary Fields Ends.");

		} else if (action.equals("move")) {
			log.debug("Move a summary field up or down starts.");
			int formIndex = Integer.parseInt(request.getParameter("matchIndex"));

			int moveCount = Integer.parseInt(request.getParameter("moveMatchAmmount"));
			log.debug("Form Index :::: "+formIndex);
			SummaryForm sf = (SummaryForm) session.getAttribute("summaryForm");
			List<SummaryField> summaryFields = sf.getFormFields();

			// The form definition is looked up in the session form domain first and fetched
			// through the service only when that returns null.
			FormDefinition formDef = (FormDefinition) app.getFormDomain().find(sf.getFormName());

			if (formDef == null) {

				formDef = this.afObjectService.getFormDefinition(sf.getFormName());

			}

			moveField(formIndex, moveCount, summaryFields, formDef);

			request.setAttribute("formDef", formDef);

			log.debug("Move a summary field up or down ends.");

			return "/emdt/summaryFieldReorder";

		}
		return "redirect:../emdt/patientSummaryActions.form?method=load&id=" + ps.getGuid();

	}

	/**
	 * Moves the field at formIndex one step up (moveCount -1) or down (1) among the summary fields
	 * of its own form section by swapping list entries, wrapping at the ends. For example, with
	 * fields a, b, c, d where a, c and d share a section, moving c (index 2) up swaps it with a to
	 * give c, b, a, d, while moving d down wraps and swaps it with a. Any other moveCount leaves
	 * newPos at 0, so the field is swapped with the first entry. An out-of-range formIndex changes
	 * nothing.
	 */
	private void moveField(int formIndex, int moveCount, List<SummaryField> summaryFields, FormDefinition formDefinition) {
		log.debug("Move Field starts.");
		if (formIndex >= 0 && formIndex < summaryFields.size()) {

			SummaryField qfm = null;
			qfm = summaryFields.get(formIndex);
			Set<Integer> tempList = new TreeSet<Integer>();
			if (qfm != null) {

				// object type 5 looks up the form field by name
				FormField formField = (FormField) formDefinition.find(AFObject.FIELD, qfm.getFieldName());

				// The field must exist in the definition and sit directly in a section, or this
				// line throws.
				FormSection formSection = (FormSection) formField.getParent();

				// collect the positions of all summary fields belonging to the same section
				int tempFlag = -1;
				// tempFlag is the list position of sf; the TreeSet keeps the positions sorted and
				// distinct, so neighbours in the set are neighbours within the section.
				for (SummaryField sf : summaryFields) {
					tempFlag++;
					for (AFObject formField2 : formSection.getChildren()) {

						if (sf.getFieldName().equals(formField2.getName())) {

							tempList.add(tempFlag);
						}

					}

				}
				List<Integer> convertSetToArray = new ArrayList<Integer>(tempList);
				// Position of the moved field within the section-only ordering, used to pick its
				// previous or next neighbour.
				int index = convertSetToArray.indexOf(formIndex);
				int newPos = 0;

				if (moveCount == -1) {
					if (index - 1 < 0) {
						newPos = convertSetToArray.get(convertSetToArray.size() - 1);
					} else {
						newPos = convertSetToArray.get(index - 1);
					}

				}
				if (moveCount == 1) {
					if ((index + 1) >= convertSetToArray.size()) {
						newPos = convertSetToArray.get(0);
					} else {
						newPos = convertSetToArray.get(index + 1);
					}
				}
				

					if (newPos >= summaryFields.size()) {
						newPos = 0;
					}
					if (newPos < 0) {
						newPos = (summaryFields.size()) - 1;
					}

					if (newPos >= 0 && newPos < summaryFields.size()) {

						SummaryField temp;
						temp = summaryFields.get(newPos);
						summaryFields.set(newPos, qfm);
						summaryFields.set(formIndex, temp);
					}


			}

		}
		log.debug("Move Field ends.");
	}

}
