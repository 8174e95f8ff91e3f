/*
 * Exports selected form definitions as an XML file, or exports the EMDT named lists those forms
 * use. Only admin sessions may run it. Both paths read the form ids from the "formDefIds" request
 * parameters and load each form from the session's EMDT form domain. They put a data object and a
 * file name into the model and hand both to SerialiseContextXSLTView with the response. When there
 * is nothing to export, the request gets an "exportProblem" code and the export page is shown
 * again.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.NamedListContainer;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.serialisation.SerialiseContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ExportFormDefinitionsController
{


	private static final Logger log = LoggerFactory.getLogger(ExportFormDefinitionsController.class);

	@RequestMapping(value = "/admin/exportFormDefinitions.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception
	{

		// Roles come from the WebApp object in the session attribute "webapp". Any session without
		// ROLE_ADMIN gets AccessDeniedException before any parameter is read.
		if (((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN") == false)
		{
			throw new AccessDeniedException("Privilege violation");
		}			
		
		String[] formDefIds = request.getParameterValues("formDefIds");		
		if (ArrayUtils.isEmpty(formDefIds)) {			
			request.setAttribute("exportProblem", "noFormsSelected");
			return "/admin/formDefinitionExport";
		}		
		String exportList = request.getParameter("exportList");
		log.debug("exportList value:" + exportList);
		// exportList=true in any letter case chooses the lists export. Any other value, or none,
		// exports the forms themselves.
		if (exportList != null && exportList.equalsIgnoreCase("true")) {
			return getModelAndViewForLists(request, modelMap, response);
		}
		return getModelAndViewForForms(request, modelMap, response);

	}
	

	protected String getModelAndViewForForms(HttpServletRequest request, ModelMap modelMap, HttpServletResponse response) throws Exception {
		log.debug("Entering getModelAndViewForForms");
		String filename;
		List<FormDefinition> formDefinitions = getFormDefinitions(request);
		SerialiseContext ctx = new SerialiseContext();
		ctx.getFormDefinitions().addAll(formDefinitions);
		// The file name comes from the form name for a single form, or from the count otherwise.
		// One form named "Intake" gives "Intake form-definitions.xml", three forms give "3
		// form-definitions.xml".
		if (formDefinitions.size() == 1) {
			filename = formDefinitions.get(0).getName();
		} else {
			filename = Integer.toString(formDefinitions.size());
		} 
		modelMap.put("data", ctx);
		modelMap.put("filename", filename + " form-definitions.xml");
		try {
			SerialiseContextXSLTView.createXsltSource(modelMap, response);
		} catch (Exception e) {			
			log.error("Error exporting forms " + e, e);
			throw e;
		}
		log.debug("Exiting getModelAndViewForForms");
		// Returns null rather than a view name. The export is produced by createXsltSource with
		// the response. Errors are logged and then thrown again.
		return null;
	}



	private String getModelAndViewForLists(HttpServletRequest request, ModelMap modelMap, HttpServletResponse response) throws Exception {
		log.debug("Entering getModelAndViewForLists");
		List<FormDefinition> formDefinitions = getFormDefinitions(request);
		Set<String> namedListsInForms = getEmdtNamedListsInForms(formDefinitions);
		NamedListContainer namedListContainer = getNamedListContainer(namedListsInForms);
		// The container is empty when no field uses an EMDT list, or when none of the named lists
		// exist. In that case the export page is shown instead of a file.
		if (namedListContainer.getNamedLists().isEmpty()) {
			request.setAttribute("exportProblem", "noListToExport");
			return "/admin/formDefinitionExport";
		}
		modelMap.put("data", namedListContainer);
		modelMap.put("filename", "lists.xml");
		try {
			SerialiseContextXSLTView.createXsltSource(modelMap, response);
		} catch (Exception e) {			
			log.error("Error exporting lists " + e, e);
			throw e;
		}		
		log.debug("Exiting getModelAndViewForLists....");
		
		return null;
	}



	private NamedListContainer getNamedListContainer(Set<String> namedListsInForms) {
		log.debug("Entering getNamedListContainer");		
		ListManager listManager = ListSession.getListManager();
		boolean existingListsOnly = true;
		// existingListsOnly is true, so names with no stored list are not returned. Each list that
		// is returned is copied with the NamedList copy constructor before it goes into the
		// container.
		List<NamedList> namedLists = listManager.getLists(NamedList.DOMAIN_EMDT, namedListsInForms, existingListsOnly);
		NamedListContainer namedListContainer = new NamedListContainer();
		for (NamedList nl : namedLists) {
			namedListContainer.getNamedLists().add( new NamedList(nl));
		}	
		log.debug("Exiting getNamedListContainer");	
		return namedListContainer;
	}



	private List<FormDefinition> getFormDefinitions(HttpServletRequest request) {
		log.debug("Entering getFormDefinitions");
		String[] formDefIds = request.getParameterValues("formDefIds");
		List<FormDefinition> formDefinitions = new ArrayList<FormDefinition>();			
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		FormDomain formDomain = app.getFormDomain();
		// Integer.valueOf throws NumberFormatException on any id that is not numeric. The forms
		// come back in the order the ids were sent.
		for (int i = 0; i < formDefIds.length; i++) {
			Integer id = Integer.valueOf(formDefIds[i]);
			FormDefinition fd = (FormDefinition) formDomain.find(FormDefinition.class, id);				
			formDefinitions.add(fd);			
		}
		log.debug("Exiting getFormDefinitions");
		return formDefinitions;
	}
	

	private Set<String> getEmdtNamedListsInForms(List<FormDefinition> formDefinitions) {
		log.debug("Entering getNamedListsInForms");
		Set<String> namedListsInForms = new HashSet<String>();
		for (FormDefinition formDef : formDefinitions) {			
			// Walks three levels, from form to page to section to field, and casts every section
			// child to FormField. Only fields whose options domain equals the EMDT domain add
			// their list name. The HashSet keeps each name only once, even when several fields
			// share it.
			for (AFObject formPage :  formDef.getChildren()) {
				for (AFObject formSection : formPage.getChildren()) {
					for (AFObject formFieldObject : formSection.getChildren()) {
						FormField formField = (FormField) formFieldObject;
						String domainName = formField.getOptionsMapDomain();
						String listName = formField.getOptionsMapName();
						if (NamedList.DOMAIN_EMDT.equals(domainName)) {
							namedListsInForms.add(listName);							
						}						
					}
				}
			}			
		}
		log.debug("Exiting getNamedListsInForms");
		return namedListsInForms;
	}

}
