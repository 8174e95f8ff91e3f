/*
 * Serves the admin screens for referral pathways (ReferralsDefinition): listing, creating,
 * editing, copying, deleting, reordering and exporting them, and adding or deleting the form
 * groups a pathway can use. The main handler checks roles and then switches on the numeric "task"
 * request parameter to pick a private handler. Most handlers fill the ModelMap with the
 * definition, all form groups and all patient summaries, and return a view name. Posted fields are
 * turned into a new ReferralsDefinition by saveAllDetails, which calls the set* parsers and then
 * the audit helpers that compare the result with the stored copy. Every handler reads the session
 * attributes "emdt" (current user, form domain) and "webapp" (role checks), and most writing
 * handlers first pass isValidRequest.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.FormSummaryMapOrder;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.InputValidationUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Spring MVC controller whose handlers share three injected services and keep no per-request state
 * in fields, so all request data travels through the request, the session and the ModelMap.
 */
@Controller
public class ReferralsDefinitionController {
    private static final Logger log = LoggerFactory.getLogger(ReferralsDefinitionController.class);
    /**
     * Loads, saves, deletes and lists pathways and form groups. Used by nearly every handler
     * below.
     */
    @Autowired private ReferralsDefinitionService referralsDefinitionService;
    @Autowired private PatientSummaryService patientSummaryService;
    @Autowired private UserService userService;

	/**
	 * Returns JSON for the current user's hospital: the pathway count and a list of slimmed-down
	 * pathways. Requires the "emdt" session attribute to hold an EMDTApplication with a current
	 * user who has a hospital.
	 */
	@RequestMapping(value="/emdt/selectReferralsDefinition.form", method=RequestMethod.POST,produces="application/json")
	protected @ResponseBody Map<String,Object> formBackingObject(HttpServletRequest request) throws Exception {
		
		log.debug("selectReferralDefinition GET start");
		Map<String, Object> modelMap = new HashMap<>();

		HttpSession session = request.getSession();

		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		User currentUser = app.getCurrentUser();
		Integer hospitalId = currentUser.getHospital().getId();

		// Filtered by the user's hospital id, unlike showAllReferralsDefinition, which lists every
		// pathway.
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionService.getReferralsDefinitionByHospitalId(hospitalId);
		log.info("found " + referralsDefinitionList.size() + " pathways for hospital " + hospitalId);

		modelMap.put("referralsDefinitionListLength", referralsDefinitionList.size());

		// Each entry is a fresh ReferralsDefinition carrying only title, orderIndex and id. Every
		// other field stays at whatever a new instance holds, so the JSON carries just these three
		// values of each stored pathway.
		List<ReferralsDefinition> referralsDefinitionTempList = new ArrayList<ReferralsDefinition>();
		
		for(ReferralsDefinition referralsDefinition : referralsDefinitionList){
			ReferralsDefinition referralsDefinitionTemp = new ReferralsDefinition();
			
			referralsDefinitionTemp.setTitle(referralsDefinition.getTitle());
			referralsDefinitionTemp.setOrderIndex(referralsDefinition.getOrderIndex());
			referralsDefinitionTemp.setId(referralsDefinition.getId());
			
			referralsDefinitionTempList.add(referralsDefinitionTemp);
		}
		
		
		log.debug("number of items in DTO is " + referralsDefinitionTempList.size());
		modelMap.put("referralsDefinitionList", referralsDefinitionTempList);
		// Always equals referralsDefinitionListLength, because the loop adds exactly one copy per
		// source pathway.
		modelMap.put("actuallListLength", referralsDefinitionTempList.size());
	
		return modelMap;
	}	
	
	/**
	 * Central dispatcher for the pathway admin pages. task absent lists all pathways; 1 new form,
	 * 2 create, 3 show edit, 4 delete, 5 save edit, 6 list, 8 choose a pathway to refer under, 9
	 * add form group, 10 delete form group, 11 form-group page, 12 XML export, 13 reorder, 16
	 * copy. Any other number leaves the view name null.
	 */
	@RequestMapping(value="/emdt/referralsDefinition.form", method={RequestMethod.GET,RequestMethod.POST})
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		log.debug("START::handleRequestInternal() ReferralsDefinitionController");
         
		HttpSession session = request.getSession();

	   	String task = request.getParameter("task");

		// Task 8 is the only path open to the referral and MDT roles. Every other task, including
		// no task at all, needs ROLE_ADMIN. The check runs before any service call, so a denied
		// user changes nothing.
		if(StringUtils.isNotEmpty(task) && task.equals("8")) {
		    if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_REFERRAL", "ROLE_RECEIVE_REFERRAL")) {
		        throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
		    }
		} else {
		    if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
		        throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
		    }
		}

		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		User currentUser = app.getCurrentUser();
		Integer hospitalId = currentUser.getHospital().getId();


		String resultView = null;

		List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
		// These two attributes are set for every task, before the switch, so all views receive
		// them.
		request.setAttribute("type", 0);
		FormDomain formDomain =app.getFormDomain();
		request.setAttribute("id", formDomain.getId());

		// Messages parked in the session by an earlier request are moved onto this request and
		// then removed, so each one is shown on only one page load.
		if (task == null) {
			request.setAttribute("referralDefinitionErrorMessages", session.getAttribute("referralDefinitionErrorMessages"));
			request.setAttribute("referralDefinitionSuccessMessages", session.getAttribute("referralDefinitionSuccessMessages"));
			session.removeAttribute("referralDefinitionErrorMessages");
			session.removeAttribute("referralDefinitionSuccessMessages");
			resultView = showAllReferralsDefinition(modelMap);
		} else {

			// A task value that is not a number makes parseInt throw NumberFormatException, which
			// leaves this handler before any branch runs.
			int choice = Integer.parseInt(task);
			log.debug("choice=="+choice);
			switch (choice) {
			case 1:
			{
               resultView = showNewReferralsDefinitionForm(request, modelMap);

				// Cases 1, 2, 3 and 5 render the edit page, which needs the list of active users
				// for the clinician picker. It is loaded after the handler has built the model.
				List<User> managementClinicians = loadClinicians();
				request.setAttribute("managementClinicians", managementClinicians);
			}
				break;
			case 2:
			{
				resultView = createNewReferralsDefinition(request, modelMap);

				List<User> managementClinicians = loadClinicians();
				request.setAttribute("managementClinicians", managementClinicians);
			}
				break;
			case 3:
			{
				resultView = showEditRefferalsDefinition(request, modelMap);

				List<User> managementClinicians = loadClinicians();
				request.setAttribute("managementClinicians", managementClinicians);
			}
				break;
			case 4:
			{
               resultView = deleteRefferalsDefinition(request, modelMap);
			}
				break;
			case 5: {
				resultView = saveEditRefferalsDefinitionValues(request, modelMap);

				List<User> managementClinicians = loadClinicians();
				request.setAttribute("managementClinicians", managementClinicians);
			}
				break;
			case 6:
			{
               resultView = showAllReferralsDefinition(modelMap);				
			}
				break;
			case 8:
			{
				// Case 8 works on the current user's hospital only. goToPage=emdt always shows
				// selectSpeciality. Otherwise a hospital with exactly one pathway skips the
				// picker: for a single pathway with id 7 the result is
				// "redirect:../referrals/referralsPatient.form?referralDefId=7". Zero or several
				// pathways show ../referrals/selectSpeciality.
				List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionService.getReferralsDefinitionByHospitalId(hospitalId);
				modelMap.put("referralsDefinitionList", referralsDefinitionList);
				String goToPage = request.getParameter("goToPage");

				if(goToPage != null && goToPage.equals("emdt")) {
					resultView = "selectSpeciality";
				} else {
					if (referralsDefinitionList.size() == 1) {
						// Redirect to 'select patient' page for the referral
						Integer referralDefId=null;
						// The list has exactly one element here, so the loop just picks up that
						// element's id.
						for (ReferralsDefinition referralsDefinition : referralsDefinitionList) {
							referralDefId = referralsDefinition.getId();
						}

						resultView = "redirect:../referrals/referralsPatient.form?referralDefId=" + referralDefId;
					} else {
						resultView = "../referrals/selectSpeciality";
					}
				}
			}
				break;
			case 9:
			{
				resultView = addNewGroupForms(request, modelMap);
			}
				break;
			case 10:
			{
				resultView = deleteGroupForms(request, modelMap);
			}
				break;
			case 11:
			{
				// With an id, the form-group page is reached from an existing pathway and only the
				// id is passed on. Without one, the half-filled new pathway is built from the
				// posted fields and stored under referralsDefinitionTempState. Task 3 without an
				// id later takes it back and removes it.
				String id = request.getParameter("referralsDefinitionId");
				if(StringUtils.isNotEmpty(id)){
					// edit pathway
					request.setAttribute("referralsDefinitionId", id);
				}else{
					// new pathway
					ReferralsDefinition referralsDefinition = saveAllDetails(request);                            
					session.setAttribute("referralsDefinitionTempState", referralsDefinition);	
				}
				
				groupForms = referralsDefinitionService.getAllFormGroups();
				modelMap.put("groupForms", groupForms);
				resultView = "/emdt/referralsDefinitionFormGroups";
			}		
				break;
			case 12: {
                    // Cases 12 and 13 return directly, so the closing debug log below is skipped
                    // for them.
                    return exportReferralPathways(request, response, modelMap);
                }
			case 13: {
				return reOrderReferralPathways(request, modelMap);
			}
			case 16: {
				resultView = createReferralsDefinitionCopy(request, modelMap);
			}
				break;
			default:
				break;
			}
		}
		
		log.debug("END::handleRequestInternal() ReferralsDefinitionController");
		return resultView;
	}
	
	/**
	 * JSON check used by the edit form: "Yes" if a pathway with the posted speciality already
	 * exists, otherwise "No", which also covers an empty speciality and a failed lookup.
	 */
	@RequestMapping(value="/emdt/validateReferralsDefinition.form", method=RequestMethod.GET,produces="application/json")
	protected @ResponseBody Map<String,Object> jsonObject(HttpServletRequest request) throws Exception {

		Map<String, Object> modelMap = new HashMap<>();

		boolean isSpecialistExists = validateReferralsDefinition(request);

		modelMap.put("isSpecialistExists",isSpecialistExists?"Yes":"No");

		return modelMap;
	}

    /**
     * Copies an existing pathway (referralsDefinitionId) into a new one titled from saveAsTitle,
     * saves it, writes an audit record and re-renders the edit page with the copy. Nothing is done
     * if any parameter fails isValidRequest.
     */
    private String createReferralsDefinitionCopy(HttpServletRequest request, ModelMap modelMap) {
		log.debug("START::createReferralsDefinitionCopy() ReferralsDefinitionController");

        if(isValidRequest(request)) {
			HttpSession session = request.getSession();

            EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
            
            // get existing ref def details
            String id = request.getParameter("referralsDefinitionId");            
            ReferralsDefinition referralsDefinitionExisting = referralsDefinitionService.loadReferralsDefinitionById(Integer.parseInt(id));
            
            
            String saveAsTitle = request.getParameter("saveAsTitle");
            ReferralsDefinition referralsDefinition = new ReferralsDefinition();
            referralsDefinition.setTitle(saveAsTitle);

            //copy to new ref def
			referralsDefinition.copy(referralsDefinitionExisting);

            try {
				// A failing save is caught and its message is shown as errorMsg. The page is
				// still rendered.
				referralsDefinitionService.createNewReferralsDefinition(referralsDefinition);
            String successMsg = "Referral Pathway " + referralsDefinition.getTitle() + " copy created successfully ";
            request.setAttribute("successMsg", successMsg);

            String action= "Referral Pathway Copy Created";
	        String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " copy created by user " + app.getCurrentUser().getUsername();
	        Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
            } catch (Exception e) {
                request.setAttribute("errorMsg", e.getMessage());
            }

            List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
			modelMap.put("groupForms", groupForms);
			
			// Rebuilds the group map in the order stored in groupMapOrder, so the edit page lists
			// the groups in their saved positions.
			referralsDefinition = orderFormGroups(referralsDefinition, groupForms);
			
            List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
            modelMap.put("summaries", summaries);

			modelMap.put("referralsDefinition", referralsDefinition);
		}
        log.debug("END::createReferralsDefinitionCopy() ReferralsDefinitionController");
		return "/emdt/editReferralsDefinition";    }

    /**
     * Applies a new display order to several pathways. pathwayorder is a comma-separated list of
     * id=orderIndex pairs. For "1=2,2=1", pathway 1 gets orderIndex 2 and pathway 2 gets
     * orderIndex 1, and each is saved separately in list order. A pair without "=" or with a
     * non-numeric part throws and stops the remaining updates.
     */
    private String reOrderReferralPathways(HttpServletRequest request, ModelMap modelMap) {

        if(isValidRequest(request)) {

			// 1=2,2=1
			String pathwayOrderMap = request.getParameter("pathwayorder");

			if (StringUtils.isNotEmpty(pathwayOrderMap)) {

				String delimiter = ",";
				String[] pathwayOrders = pathwayOrderMap.split(delimiter);

				for (String pathwayOrder : pathwayOrders) {

					delimiter = "=";
					String[] pair = pathwayOrder.split(delimiter);

					ReferralsDefinition referralsDefinition = referralsDefinitionService.loadReferralsDefinitionById(Integer.parseInt(pair[0]));
					referralsDefinition.setOrderIndex(Integer.parseInt(pair[1]));

					referralsDefinitionService.editReferralsDefinitionBasedOnId(referralsDefinition);

				}
			}
			request.setAttribute("successMsg", "Saved");
		}

        // Set inside the validation check, then the full list is rendered.

        return showAllReferralsDefinition(modelMap);


    }

    /**
     * Streams one pathway as an XML download. The pathway is wrapped in a SerialiseContext under
     * the model key "data", with filename set to its title plus ".xml".
     * SerialiseContextXSLTView.createXsltSource then writes to the response using these model
     * entries. A missing or non-numeric id throws NumberFormatException to the caller.
     */
    private String exportReferralPathways(HttpServletRequest request, HttpServletResponse response, ModelMap modelMap)
            throws NumberFormatException {

        if(isValidRequest(request)) {

            String id = request.getParameter("referralsDefinitionId");

            ReferralsDefinition referralsDefinition = referralsDefinitionService
                    .loadReferralsDefinitionById(Integer.parseInt(id));

            List<ReferralsDefinition> referralsDefinitions = new ArrayList<>();
            referralsDefinitions.add(referralsDefinition);

            // Need to pass some stuff to crate XML view..
            // Need to fabrucate 'data' object
            SerialiseContext ctx = new SerialiseContext();
            ctx.setReferralsDefinitions(referralsDefinitions);
            modelMap.put("data", ctx);
            modelMap.put("filename", referralsDefinition.getTitle() + ".xml");

            try {
                SerialiseContextXSLTView.createXsltSource(modelMap, response);
            } catch (Exception e) {
                throw new IllegalStateException("Failed to export referral pathway", e);
            }

            return null;
        }

        return "/emdt/editReferralsDefinition";
    }

    
    /**
     * Prepares an empty pathway for the edit page. If a form group named exactly "Top Level"
     * exists, it is preselected unchecked and entered into groupMapOrder. Exceptions are
     * logged and shown as errorMsg, and the same view name is returned either way.
     */
    private String showNewReferralsDefinitionForm(HttpServletRequest request,ModelMap modelMap){
        if(isValidRequest(request)) {
	        try
	        {

	        	ReferralsDefinition referralsDefinition = new ReferralsDefinition();

	            List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
				modelMap.put("groupForms", groupForms);

				for (GroupForms gf : groupForms) {
					if (gf.getGroupName().equals("Top Level")) {
						referralsDefinition.getGroupMap().put(gf, false);
						referralsDefinition.getGroupMapOrder().put(gf.getFormGroupId(), 1);
						break;
					}
				}

				List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
				modelMap.put("summaries", summaries);

	            modelMap.put("referralsDefinition", referralsDefinition);

	            return "/emdt/editReferralsDefinition";
			}catch(Exception e){
				log.error("Error while preparing new referral pathway form", e);
				request.setAttribute("errorMsg", e.getMessage());
			}
        }
		return "/emdt/editReferralsDefinition";    }
    
    /**
     * Creates a pathway from the posted form. Once the request passes isValidRequest, it builds
     * the pathway with saveAllDetails, rejects it if a checked group has no forms, otherwise saves
     * it and, once saved, writes a creation audit record. It then reloads the model.
     */
    private String createNewReferralsDefinition(HttpServletRequest request,ModelMap modelMap) {
		log.debug("START::createNewReferralsDefinition() ReferralsDefinitionController");
		
		if(isValidRequest(request)) {
			HttpSession session = request.getSession();

            EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
            
            ReferralsDefinition referralsDefinition = saveAllDetails(request);
            
        	String cantBeEmptyForms = null;
        	
			// Only groups whose checkbox is checked (map value true) must contain at least one
			// form, and only forms count, not summaries. With checked groups A and B and forms
			// only in A, the message names "B". If both are empty it names "A and B". Unchecked
			// groups are never reported.
			for (GroupForms groupForm : referralsDefinition.getGroupMap().keySet()) {
				Boolean flag = true;
				if (referralsDefinition.getGroupMap().get(groupForm)) {
					for (ReferralsDefinitionForms rdf : referralsDefinition.getFormsSet().keySet()) {
						if (groupForm.getGroupName().equals(rdf.getGroupName())) {
							flag = false;
						}
					}
				} else {
					flag = false;
				}
				
				if (flag) {
					if (cantBeEmptyForms == null) {
						cantBeEmptyForms = groupForm.getGroupName();
					} else {
						cantBeEmptyForms = cantBeEmptyForms + " and " + groupForm.getGroupName();
					}
				}
			}
        	
			if (cantBeEmptyForms != null && cantBeEmptyForms.length()>0){
				request.setAttribute("errorMsg", "group " + cantBeEmptyForms + " can not be empty, Please add forms for the groups");
			} else {        
				
				try {
					referralsDefinitionService.createNewReferralsDefinition(referralsDefinition);

					String successMsg = "Referral Pathway " + referralsDefinition.getTitle() + " created successfully ";
		            request.setAttribute("successMsg", successMsg);

		            String action= "Referral Pathway Created";
			        String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " created by user " + app.getCurrentUser().getUsername();
			        Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
	            } catch (Exception e) {
	                request.setAttribute("errorMsg", e.getMessage());
	            }
			}
            
			List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
			modelMap.put("groupForms", groupForms);
			
			referralsDefinition = orderFormGroups(referralsDefinition, groupForms);
			
            List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
            modelMap.put("summaries", summaries);
			
			log.debug("END::createNewReferralsDefinition() ReferralsDefinitionController");
			modelMap.put("referralsDefinition", referralsDefinition);
        }
		return "/emdt/editReferralsDefinition";
	}
    
    /**
     * Builds a new ReferralsDefinition purely from request parameters and never changes the stored
     * entity. When referralsDefinitionId is a positive number, the stored pathway is loaded only
     * to keep its orderIndex and to compare against in the audit helpers. An empty or non-positive
     * id means a brand-new pathway.
     */
    private ReferralsDefinition saveAllDetails(HttpServletRequest request){
    	log.debug("START::saveAllDetails() HospitalsController");
		
		HttpSession session = request.getSession();

		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		
		List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
    	
		String id = request.getParameter("referralsDefinitionId");
		
		ReferralsDefinition referralsDefinition = new ReferralsDefinition();
		ReferralsDefinition existingDefinition = null;
		
		if (StringUtils.isNotEmpty(id) && Integer.parseInt(id) > 0) {
			existingDefinition = referralsDefinitionService.loadReferralsDefinitionById(Integer.parseInt(id));
			referralsDefinition.setOrderIndex(existingDefinition.getOrderIndex());
		}
		
		referralsDefinition.setTitle(request.getParameter("title"));
		referralsDefinition.setSpeciality(request.getParameter("speciality"));

		// A posted creation date must match dd/MM/yyyy HH:mm:ss. If it fails to parse, the error
		// is printed and the creation date is never set. With no posted date, the current time is
		// used.
		if(StringUtils.isNotEmpty( request.getParameter("referralsDefinitionCreationDate"))) {
			String format = "dd/MM/yyyy HH:mm:ss";
			DateFormat sdf = new SimpleDateFormat(format);

			try {
				referralsDefinition.setCreationDate(sdf.parse(request.getParameter("referralsDefinitionCreationDate")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			referralsDefinition.setCreationDate(new Date());
		}
		referralsDefinition.setModifiedDate(new Date());


		Integer hospitalId = null;
		// A missing or non-numeric selectedHospital is logged as a warning and stored as a null
		// hospital id rather than failing the request.
		try {
			hospitalId = Integer.parseInt(request.getParameter("selectedHospital"));
		}
		catch(Exception e) {
			log.warn("Bad parameter 'selectedHospital' value " + request.getParameter("selectedHospital"),e);
		}
		referralsDefinition.setHospitalId(hospitalId);
		
		// The four parsers must all run before the two audit calls, because the audit helpers
		// compare the fully populated clinicians and FormSummaryMapOrder entries against the
		// stored pathway.
		setReferralsDefinitionClinicians(request, referralsDefinition);
	    setReferralsDefinitionGroupForms(request, referralsDefinition, groupForms);
	    setReferralsDefinitionForms(request, referralsDefinition, groupForms);
	    setReferralsDefinitionSummaries(request, referralsDefinition, groupForms); 
	    auditLogClinicians(app, referralsDefinition, existingDefinition);
	    auditLogForms(app, referralsDefinition, existingDefinition);

		Boolean published = null;
		// Only the exact text "true" publishes the pathway. Any other value leaves it unpublished.
		if(request.getParameter("published").equals("true")){
	    	published = true;
	    }else{
	    	published = false;
	    }

		referralsDefinition.setPublished(published);
		
		log.debug("END::saveAllDetails() HospitalsController");
		return referralsDefinition;
	}

	/**
	 * Produce audit log entries for new or deleted forms/summaries
	 * @param app
	 * @param referralsDefinition
	 * @param existingDefinition
	 */
	private void auditLogForms(EMDTApplication app, ReferralsDefinition
			referralsDefinition, ReferralsDefinition existingDefinition) {

		// Added entries are those in the new FormSummaryMapOrder with no equal entry (by
		// FormSummaryMapOrder.equals) in the stored one. With no stored pathway, every entry
		// counts as added. Type "Form" is logged as a form, and every other type as a summary.
		List<String> formsAdded = new ArrayList<>();
		List<String> summaryAdded = new ArrayList<>();
		
		for(FormSummaryMapOrder fsmo : referralsDefinition.getFormSummaryMapOrder()) {
			boolean found = false;

			if(existingDefinition != null) {
				for (FormSummaryMapOrder existingFsmo : existingDefinition.getFormSummaryMapOrder()) {
					if(fsmo.equals(existingFsmo)) {
						found = true;
						break;
					}
				}
			}

			if(!found) {
				if (fsmo.getType().equals("Form")) {
					formsAdded.add(fsmo.getFormOrSummaryName());
				} else {
					summaryAdded.add(fsmo.getFormOrSummaryName());
				}
			}
		}

		// Writes one audit record for all added forms, listing their names as CSV, rather than one
		// record per form.
		if(formsAdded.size() > 0) {
			String formsAddedArray[] = new String[formsAdded.size()];
			formsAddedArray = formsAdded .toArray(formsAddedArray);


			String action= "Referral Pathway Updated";
			String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " Forms "+ ArrayUtils.toCSV(formsAddedArray)+" added";
			Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
		}
		if(summaryAdded.size() > 0) {
			String summaryAddedArray[] = new String[summaryAdded.size()];
			summaryAddedArray = summaryAdded.toArray(summaryAddedArray);


			String action= "Referral Pathway Updated";
			String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " Summaty "+ ArrayUtils.toCSV(summaryAddedArray)+" added";
			Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
		}


		// Removals only make sense for an edit. The comparison runs the other way: stored entries
		// with no equal entry in the new definition.
		if(existingDefinition != null) {
			List<String> formsRemoved = new ArrayList<>();
			List<String> summaryremoved = new ArrayList<>();

			for (FormSummaryMapOrder fsmo : existingDefinition.getFormSummaryMapOrder()) {
				boolean found = false;
				for(FormSummaryMapOrder existingFsmo : referralsDefinition.getFormSummaryMapOrder()) {
					if(fsmo.equals(existingFsmo)) {
						found = true;
						break;
					}
				}
				if(!found) {
					if (fsmo.getType().equals("Form")) {
						formsRemoved.add(fsmo.getFormOrSummaryName());
					} else {
						summaryremoved.add(fsmo.getFormOrSummaryName());
					}
				}
			}

			if(formsRemoved.size() > 0) {
				String formsRemovedArray[] = new String[formsRemoved.size()];
				formsRemovedArray = formsRemoved .toArray(formsRemovedArray);

				String action= "Referral Pathway Updated";
				String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " Forms "+ ArrayUtils.toCSV(formsRemovedArray)+" Removed";
				Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
			}

			if(summaryremoved.size() > 0) {
				String summaryremovedArray[] = new String[summaryremoved.size()];
				summaryremovedArray = summaryremoved.toArray(summaryremovedArray);

				String action= "Referral Pathway Updated";
				String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " Summaty "+ ArrayUtils.toCSV(summaryremovedArray)+" Removed";
				Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
			}
		}
	}

	/**
	 * Audit log clinician changes
	 * @param app
	 * @param referralsDefinition
	 * @param existingDefinition
	 */
	private void auditLogClinicians(EMDTApplication app, ReferralsDefinition
			referralsDefinition, ReferralsDefinition existingDefinition) {

		// Same added/removed comparison as auditLogForms, but for clinicians, matched with
		// User.equals and logged by username. At most one "added" record and one "removed" record
		// are written per save.
		List<String> cliniciansAdded = new ArrayList<>();
		for(User user :referralsDefinition.getClinicians()) {
			boolean found = false;
			if(existingDefinition != null) {
				for (User existingUser : existingDefinition.getClinicians()) {
					if (user.equals(existingUser)) {
						found = true;
						break;
					}
				}
			}
			if(!found) {
				cliniciansAdded.add(user.getUsername());
			}
		}

		if(cliniciansAdded.size() > 0) {
			String cliniciansAddedArray[] = new String[cliniciansAdded.size()];
			cliniciansAddedArray = cliniciansAdded .toArray(cliniciansAddedArray);


			String action= "Referral Pathway Updated";
			String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " clinicians "+ ArrayUtils.toCSV(cliniciansAddedArray)+" added";
			Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
		}


		if(existingDefinition != null) {
			List<String> cliniciansRemoved = new ArrayList<>();
			for (User user : existingDefinition.getClinicians()) {
				boolean found = false;
				for(User existingUser : referralsDefinition.getClinicians()) {
					if(user.equals(existingUser)) {
						found = true;
						break;
					}
				}
				if(!found) {
					cliniciansRemoved.add(user.getUsername());
				}
			}

			if(cliniciansRemoved.size() > 0) {
				String cliniciansRemovedArray[] = new String[cliniciansRemoved.size()];
				cliniciansRemovedArray = cliniciansRemoved .toArray(cliniciansRemovedArray);


				String action= "Referral Pathway Updated";
				String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername() + " clinicians "+ ArrayUtils.toCSV(cliniciansRemovedArray)+" Removed";
				Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
			}
		}
	}

	/**
	 * Parses summariesList, a comma-separated list of displayName=summaryId=location entries. For
	 * "Overview=12=3", the summary with id 12 is found among all patient summaries, and its title
	 * and id are copied. The display name "Overview" and location 3 are stored, and one
	 * FormSummaryMapOrder of type "Summary" is appended.
	 */
	private void setReferralsDefinitionSummaries(HttpServletRequest request, ReferralsDefinition referralsDefinition, List<GroupForms> groupForms) {
		String summariesList = request.getParameter("summariesList");
    	if (StringUtils.isNotEmpty(summariesList)) {

    		List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
			
			String delimiter = ",";
			String[] entries = summariesList.split(delimiter);

			for (int i=0; i<entries.length; i++) {
				FormSummaryMapOrder formSummaryMapOrder = new FormSummaryMapOrder();
			    String entry = entries[i];
			    delimiter = "=";
			    String[] parts = entry.split(delimiter);

			    PatientSummary patientSummary = null;
			    for (PatientSummary candidate : summaries) {
			    	if (candidate.getId().toString().equals(parts[1]))
			    	{
			    		patientSummary=candidate;
			    		formSummaryMapOrder.setFormOrSummaryName(patientSummary.getTitle());
			    		formSummaryMapOrder.setSummaryId(patientSummary.getId());
			    		break;
			    	}
			    }

			    // Line breaks sent as CRLF, <br> or <br /> are stored as plain newlines, matching
			    // the normalisation applied in isValidRequest.
			    String displayName = parts[0].replaceAll("(\r\n|<br>|<br />)","\n");
			    formSummaryMapOrder.setName(displayName);
			    formSummaryMapOrder.setType("Summary");
			    formSummaryMapOrder.setLocation(Integer.parseInt(parts[2]));
			    
			    // Each group's name is also a request parameter holding that group's members. The
			    // summary is placed in the first group whose parameter text contains its id, not as
			    // part of a longer number.
			    for (GroupForms groupForm : groupForms) {
			    	if (request.getParameter(groupForm.getGroupName()) != null && Pattern.compile("(?<!\\d)" + Pattern.quote(parts[1]) + "(?!\\d)").matcher(request.getParameter(groupForm.getGroupName())).find()) {
			    		formSummaryMapOrder.setGroupName(groupForm.getGroupName());
			    		break;
			    	}
			    }
			    
			    referralsDefinition.getSummaries().put(patientSummary,displayName);
			    referralsDefinition.getFormSummaryMapOrder().add(formSummaryMapOrder);
			}
    	}
	}

	/**
	 * Parses mandatoryForms and nonMandatoryForms, both comma-separated lists of
	 * displayName=formPath=location. Each entry becomes a ReferralsDefinitionForms flagged
	 * mandatory or not, plus a FormSummaryMapOrder of type "Form". The form label is read from the
	 * request parameter named by the form path itself.
	 */
	private void setReferralsDefinitionForms(HttpServletRequest request, ReferralsDefinition referralsDefinition, List<GroupForms> groupForms) {
		String mandatoryForms = request.getParameter("mandatoryForms");
        String nonMandatoryForms = request.getParameter("nonMandatoryForms");
        
        String name = null;
        String formFullPath = null;
        String displayName = null;
        String delimiter = ",";
        
        if (StringUtils.isNotEmpty(mandatoryForms)) {
			String[] entries = mandatoryForms.split(delimiter);

			for (int i=0; i<entries.length; i++) {
				ReferralsDefinitionForms rdf = new ReferralsDefinitionForms();
			    String mandatoryForm = entries[i];
			    delimiter = "=";
			    String[] parts = mandatoryForm.split(delimiter);
			    name = parts[1];
			    formFullPath = name;
			    rdf.setFormFullPath(formFullPath);
			    rdf.setFormLabel(request.getParameter(name));

				// Strips one leading path segment per pass until no "/" is left, so "a/b/Form"
				// becomes "b/Form" and then "Form". A path without "/" passes through unchanged,
				// because indexOf returns -1 and substring(0) keeps the whole string.
				do {
					name =name.substring(name.indexOf("/") + 1, name.length());
				} while(name.contains("/"));

				rdf.setFormName(name);
			    displayName = parts[0].replaceAll("(\r\n|<br>|<br />)","\n");
			    rdf.setDisplayName(displayName);
			    rdf.setIsMandatory(true);
			    
			    FormSummaryMapOrder formSummaryMapOrder = new FormSummaryMapOrder();
			    formSummaryMapOrder.setName(displayName);
			    formSummaryMapOrder.setType("Form");
			    formSummaryMapOrder.setLocation(Integer.parseInt(parts[2]));
			    formSummaryMapOrder.setFormOrSummaryName(name);
			    formSummaryMapOrder.setFormFullPath(formFullPath);
			    
			    // The group is the first group whose request parameter contains the full form
			    // path. If none matches, both objects keep no group name.
			    for (GroupForms groupForm : groupForms) {
			    	if (request.getParameter(groupForm.getGroupName()) != null && request.getParameter(groupForm.getGroupName()).contains(parts[1])) {
			    		rdf.setGroupName(groupForm.getGroupName());
			    		formSummaryMapOrder.setGroupName(groupForm.getGroupName());
			    		break;
			    	}
			    }
			    
			    referralsDefinition.getFormsSet().put(rdf,displayName);
			    referralsDefinition.getFormSummaryMapOrder().add(formSummaryMapOrder);
			}
        }
        
        if (StringUtils.isNotEmpty(nonMandatoryForms)) {
    	// Must be reset here, because the mandatory loop above leaves delimiter set to "=".
    	delimiter = ",";
		String[] entries = nonMandatoryForms.split(delimiter);
			
		for (int i=0; i<entries.length; i++) {
			ReferralsDefinitionForms rdf = new ReferralsDefinitionForms();
		    String nonMandatoryForm = entries[i];
		    delimiter = "=";
		    String[] parts = nonMandatoryForm.split(delimiter);
		    name = parts[1];
		    formFullPath = name;
		    rdf.setFormFullPath(formFullPath);
		    rdf.setFormLabel(request.getParameter(name));

			do {
				name =name.substring(name.indexOf("/") + 1, name.length());
			} while(name.contains("/"));

		    rdf.setFormName(name);
		    displayName = parts[0].replaceAll("(\r\n|<br>|<br />)","\n");
		    rdf.setDisplayName(displayName);
		    rdf.setIsMandatory(false);
		    
		    FormSummaryMapOrder formSummaryMapOrder = new FormSummaryMapOrder();
		    formSummaryMapOrder.setName(displayName);
		    formSummaryMapOrder.setType("Form");
		    formSummaryMapOrder.setFormOrSummaryName(name);
		    formSummaryMapOrder.setLocation(Integer.parseInt(parts[2]));
		    formSummaryMapOrder.setFormFullPath(formFullPath);
		    
		    for (GroupForms groupForm : groupForms) {
		    	if (request.getParameter(groupForm.getGroupName()) != null && request.getParameter(groupForm.getGroupName()).contains(parts[1])) {
		    		rdf.setGroupName(groupForm.getGroupName());
		    		formSummaryMapOrder.setGroupName(groupForm.getGroupName());
		    		break;
		    	}
		    }
		    
		    referralsDefinition.getFormsSet().put(rdf, displayName);
		    referralsDefinition.getFormSummaryMapOrder().add(formSummaryMapOrder);
		  }
        }
	}

	/**
	 * Parses groups, a comma-separated list of group names in display order. Position i+1 maps to
	 * the group's formGroupId in groupMapOrder, so "Top Level,Imaging" gives {1: Top Level id, 2:
	 * Imaging id}. A group is marked true only when its "checkBox" + name parameter equals
	 * "checked".
	 */
	private List<GroupForms> setReferralsDefinitionGroupForms(HttpServletRequest request, ReferralsDefinition referralsDefinition, List<GroupForms> groupForms) {
		String groups = request.getParameter("groups");

    	if (StringUtils.isNotEmpty(groups)) {
			String delimiter = ",";
			String[] groupNames = groups.split(delimiter);
			
			for (int i = 0; i<groupNames.length; i++) {
				String groupName = groupNames[i];
				GroupForms groupForm = null;
			    for (GroupForms candidate : groupForms) {
			    	if (candidate.getGroupName().equals(groupName))
			    	{
			    		groupForm = candidate;
			    		referralsDefinition.getGroupMapOrder().put(i + 1, groupForm.getFormGroupId());
			    		break;
			    	}
			    }
			    
			    if (request.getParameter("checkBox" + groupName).equals("checked")) {
			    	referralsDefinition.getGroupMap().put(groupForm, true);
			    } else {
			    	referralsDefinition.getGroupMap().put(groupForm, false);
			    }
			}
    	}
    	
    	return groupForms;
	}
	
    /**
     * clinicianList holds comma-separated full names. Each one is trimmed and matched against the
     * full names of all active users, and the first match is added. Names that match no active
     * user are dropped without any message.
     */
    private void setReferralsDefinitionClinicians(HttpServletRequest request, ReferralsDefinition referralsDefinition){
        List<User> users = loadClinicians();

        String clinician = request.getParameter("clinicianList");
        StringTokenizer stringTokenizer = new StringTokenizer(clinician, ",");
        
        while (stringTokenizer.hasMoreTokens()) {
            String username = stringTokenizer.nextToken();
            
            for (User user : users) {
                if (user.getName().getFullname().equals(username.trim())) {
                	referralsDefinition.getClinicians().add(user);
                	break;
                }
            }
        }
	}
	
	/**
	 * Shows the edit page for a stored pathway by id. Without an id, it uses the draft that task
	 * 11 stored in the session and removes it, so the draft is used only once.
	 */
	private String showEditRefferalsDefinition(HttpServletRequest request, ModelMap modelMap) {
		
		log.debug("START::showEditRefferalsDefinition() ReferralsDefinitionController");
		
		if(isValidRequest(request)) {
        	
        	ReferralsDefinition referralsDefinition = null;
			String id = request.getParameter("referralsDefinitionId");
			
            if (StringUtils.isNotEmpty(id)) {
            	referralsDefinition = referralsDefinitionService.loadReferralsDefinitionById(Integer.parseInt(id));
            }else{
            	HttpSession session = request.getSession();             
                referralsDefinition = (ReferralsDefinition) session.getAttribute("referralsDefinitionTempState");
                session.removeAttribute("referralsDefinitionTempState");
                if (referralsDefinition == null) {
                    referralsDefinition = new ReferralsDefinition();
                }
            }

			List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
			modelMap.put("groupForms", groupForms);

            List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
            modelMap.put("summaries", summaries);
            
            // Group order is rebuilt before rendering, so groups appear in their saved positions.
            referralsDefinition = orderFormGroups(referralsDefinition, groupForms);

			log.debug("END::showEditRefferalsDefinition() ReferralsDefinitionController");
			modelMap.put("referralsDefinition", referralsDefinition);
		}

		return "/emdt/editReferralsDefinition";	
	}
	
    /**
     * Deletes the pathway named by referralsDefinitionId. The service reports success as a
     * boolean, and an exception leaves that at false. Only a successful delete writes an audit
     * record. The list page is always rendered afterwards.
     */
    private String deleteRefferalsDefinition(HttpServletRequest request, ModelMap modelMap) {
    	log.debug("START::deleteRefferalsDefinition() ReferralsDefinitionController");

		if(isValidRequest(request)) {

			HttpSession session = request.getSession();

			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

			String id = request.getParameter("referralsDefinitionId");
			ReferralsDefinition referralsDefinition = null;
			Boolean deleteResult = false;
			try {
				referralsDefinition = referralsDefinitionService.loadReferralsDefinitionById(Integer.parseInt(id));
				deleteResult = referralsDefinitionService.deleteReferralsDefinitionBasedOnId(referralsDefinition);
			} catch (NumberFormatException e) {
				request.setAttribute("errorMsg", e.getMessage());
			} catch (Exception e) {
				request.setAttribute("errorMsg", e.getMessage());
			}

			if (deleteResult) {

				String successMsg = "Referral Pathway " + referralsDefinition.getTitle() + " deleted successfully ";
				request.setAttribute("successMsg", successMsg);


				String action = "Referral Pathway Deleted";
				String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " deleted by user " + app.getCurrentUser().getUsername();
				Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);
			} else if (referralsDefinition != null) {

				// A false result is reported as a pathway that still has patients referred under
				// it.
				request.setAttribute("errorMsg", "Referral Pathway " + referralsDefinition.getTitle() + " can not be deleted. Please check if Patients are Referred under this Speciality.");
			}
		}
		log.debug("END::deleteRefferalsDefinition() ReferralsDefinitionController");
		
		return showAllReferralsDefinition(modelMap);	
	} 
    
	/**
	 * Lists every pathway with no hospital filter, unlike the JSON selection endpoint and task 8,
	 * and returns the list page's view name.
	 */
	private String showAllReferralsDefinition(ModelMap modelMap) {
		
		log.debug("START::showAllReferralsDefinition() ReferralsDefinitionController");
	
		List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionService.getAllReferralsDefinition();
		
		log.debug("END::showAllReferralsDefinition() ReferralsDefinitionController");
		
		modelMap.put("referralsDefinitionList", referralsDefinitionList);
		
		return "../emdt/setReferralsDefinition";	
	} 
	
	/**
	 * Saves an edited pathway. It builds a fresh definition from the form, applies the same
	 * empty-checked-group rule as creation, gives it the posted id and hands it to the service,
	 * which updates by that id. A non-numeric id throws at setId before anything is saved.
	 */
	private String saveEditRefferalsDefinitionValues(HttpServletRequest request,ModelMap modelMap){
		log.debug("START::saveEditRefferalsDefinitionValues() ReferralsDefinitionController");

		if(isValidRequest(request)) {
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");

			String id = request.getParameter("referralsDefinitionId");
			ReferralsDefinition referralsDefinition = saveAllDetails(request);

			String cantBeEmptyForms = null;

			for (GroupForms groupForm : referralsDefinition.getGroupMap().keySet()) {
				Boolean flag = true;
				if (referralsDefinition.getGroupMap().get(groupForm)) {
					for (ReferralsDefinitionForms rdf : referralsDefinition.getFormsSet().keySet()) {
						if (groupForm.getGroupName().equals(rdf.getGroupName())) {
							flag = false;
						}
					}
				} else {
					flag = false;
				}

				if (flag) {
					if (cantBeEmptyForms == null) {
						cantBeEmptyForms = groupForm.getGroupName();
					} else {
						cantBeEmptyForms = cantBeEmptyForms + " and " + groupForm.getGroupName();
					}
				}
			}

			// The id is taken from the request rather than from the loaded entity. saveAllDetails
			// copies only orderIndex from the stored pathway.
			referralsDefinition.setId(Integer.parseInt(id));

			if (cantBeEmptyForms != null && cantBeEmptyForms.length() > 0) {
				request.setAttribute("errorMsg", "group " + cantBeEmptyForms + " can not be empty, Please add forms for the groups");
			} else {

				try {
					referralsDefinitionService.editReferralsDefinitionBasedOnId(referralsDefinition);

					String successMsg = "Referral Pathway " + referralsDefinition.getTitle() + " updated successfully ";
					request.setAttribute("successMsg", successMsg);
				} catch (NumberFormatException e) {
					request.setAttribute("errorMsg", e.getMessage());
				} catch (Exception e) {
					request.setAttribute("errorMsg", e.getMessage());
				}
			}

			List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
			modelMap.put("groupForms", groupForms);

			referralsDefinition = orderFormGroups(referralsDefinition, groupForms);

			List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
			modelMap.put("summaries", summaries);

			String action= "Referral Pathway Updated";
			String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + referralsDefinition.getTitle() + " updated by user " + app.getCurrentUser().getUsername();
			Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action, message, "EMDT", null);

			log.debug("END::saveEditRefferalsDefinitionValues() ReferralsDefinitionController");
			modelMap.put("referralsDefinition", referralsDefinition);
		}
		return "/emdt/editReferralsDefinition";	
	} 
	
	/**
	 * Returns true only when a non-empty speciality is posted and the service reports an existing
	 * pathway with it. A service exception is logged, its message is put on the request as
	 * errorMsg, and the result stays false.
	 */
	private boolean validateReferralsDefinition(HttpServletRequest request) {
		
		String enteredspeciality = request.getParameter("speciality");
		boolean isSpecialistExists = false;

		if(enteredspeciality != null && enteredspeciality.length() != 0){
			try {
				isSpecialistExists = referralsDefinitionService.isReferralsDefinitionExists(enteredspeciality);
			} catch(Exception e){
				log.debug("Error while checking for duplicate hospitalCode.");
				request.setAttribute("errorMsg", e.getMessage());
			}
		}
		return isSpecialistExists;
	}	
	
	/**
	 * Adds a form group named by newGroup unless a group with exactly that name already exists.
	 * The comparison is case-sensitive. The list returned by the service is shown on success, and
	 * the list loaded before the check is shown for a duplicate.
	 */
	private String addNewGroupForms(HttpServletRequest request, ModelMap modelMap) {
		if(isValidRequest(request)) {
			List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();

			Boolean isDuplicate = false;

			for(GroupForms groupForm : groupForms) {
				if(groupForm.getGroupName().equals(request.getParameter("newGroup"))) {
					isDuplicate = true;
					break;
				}
			}

			if(!isDuplicate) {
				GroupForms groupForm = new GroupForms();
				groupForm.setGroupName(request.getParameter("newGroup"));
				groupForm.setIsDisable(false);

				groupForms = referralsDefinitionService.addNewGroupForms(groupForm);

				String successMsg = "Form Group " + groupForm.getGroupName() + " added successfully ";
				request.setAttribute("successMsg", successMsg);

			} else {
				request.setAttribute("errorMsg", "Form Group with name " + request.getParameter("newGroup") + " already exists");
			}

			// The pathway id is passed back so the form-group page can return to the pathway being
			// edited.
			String id = request.getParameter("referralsDefinitionId");
			modelMap.put("referralsDefinitionId", id);

			modelMap.put("groupForms", groupForms);

			return "/emdt/referralsDefinitionFormGroups";
		}
		return "/emdt/referralsDefinitionFormGroups";			
	}
	
    /**
     * Deletes the form group groupFormId. It loads the group first, so its name is available for
     * the message, then deletes by the same id. A false result, or an exception once the group is
     * loaded, means it was not removed, which is reported as the group still being used by a pathway.
     */
    private String deleteGroupForms(HttpServletRequest request, ModelMap modelMap) {
    	log.debug("START::deleteGroupForms() ReferralsDefinitionController");

		if(isValidRequest(request)) {
			String id = request.getParameter("groupFormId");

			GroupForms groupForm = null;
			Boolean deleteResult = false;
			try {
				groupForm = referralsDefinitionService.loadGroupFormById(Integer.parseInt(id));
				deleteResult = referralsDefinitionService.deleteGroupFormBasedOnId(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				request.setAttribute("errorMsg", e.getMessage());
			} catch (Exception e) {
				request.setAttribute("errorMsg", e.getMessage());
			}

			if (deleteResult) {

				String successMsg = "Form Group " + groupForm.getGroupName() + " deleted successfully ";
				request.setAttribute("successMsg", successMsg);

			} else if (groupForm != null) {
				request.setAttribute("errorMsg", "Form Group " + groupForm.getGroupName() + " cannot be deleted. Please check if this group is used in any Referral Pathways.");
			}
			log.debug("END::deleteGroupForms() ReferralsDefinitionController");

			String referralsDefinitionId = request.getParameter("referralsDefinitionId");
			modelMap.put("referralsDefinitionId", referralsDefinitionId);

			List<GroupForms> groupForms = referralsDefinitionService.getAllFormGroups();
			modelMap.put("groupForms", groupForms);
		}

		return "/emdt/referralsDefinitionFormGroups";
	}  
    
    /**
     * Rebuilds the group map in the order of groupMapOrder's keys. Each position maps to a group
     * id, which is resolved against the supplied groups, and the group's checked flag is copied
     * from the old map. Ids with no matching group are dropped.
     */
    private ReferralsDefinition orderFormGroups(ReferralsDefinition referralsDefinition, List<GroupForms> groupForms) {
		Map<GroupForms, Boolean> tempGroupMap = new LinkedHashMap<>();
		
		for (Integer grpLocation : referralsDefinition.getGroupMapOrder().keySet()) {					
			Integer grpId = referralsDefinition.getGroupMapOrder().get(grpLocation);
			
			for (GroupForms candidate : groupForms) {
		    	if (candidate.getFormGroupId().equals(grpId))
		    	{
		    		tempGroupMap.put(candidate, referralsDefinition.getGroupMap().get(candidate));
		    		break;
		    	}
		    }
		}
		
		// The old map is cleared only after the loop, because the loop still reads each group's
		// checked flag from it.
		referralsDefinition.getGroupMap().clear();
		referralsDefinition.setGroupMap(tempGroupMap);
		
		return referralsDefinition;
	}

	/**
	 * Clinician choices are simply all active users. No role filter is applied.
	 */
	private List<User> loadClinicians() {
		List<User> activeUsersList = userService.getAllActiveUsers();
		return activeUsersList;
	}

	/**
	 * Rejects the request if any parameter's value looks like HTML, checking only the first value
	 * of each name. CRLF, <br> and <br /> are first turned into newlines, so line breaks posted in
	 * those forms are not themselves counted as HTML. On the first failure it sets errorMsg with
	 * the last dotted part of the name ("pathway.title" gives "title") and returns false.
	 */
	private static boolean isValidRequest(HttpServletRequest request){
		Enumeration<String> params = request.getParameterNames();
		while(params.hasMoreElements()){
			String paramName = params.nextElement();
			String value = request.getParameter(paramName);
			value = value.replaceAll("(\r\n|<br>|<br />)","\n");
			if(InputValidationUtil.isHtml(value)) {

				// Just provide the last part of the field name
				if(paramName.contains(".")) {
					paramName = paramName.substring(paramName.lastIndexOf(".") +1);
				}

				request.setAttribute("errorMsg", "Please enter a valid input for field " + paramName);
				return false;
			}
		}
		return true;
	}
}
