/*
 * Handles an admin-only upload of an exported XML file whose form definitions are added to one
 * chosen form group. The GET handler only checks the admin role and names the view. The POST
 * handler reads the upload into a serialise context through a Castor mapping and merges each
 * definition into the group by name, saving the group after each one. It then clears the form data
 * cached in the Spring domain bean, the session and static fields. If at least one form was
 * inserted, it reloads the session's patient, care spell and pathway, then reports counts and
 * names back to the page as flash attributes and writes an audit record.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.Domain;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.AFObjectService;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.xml.sax.InputSource;

@Controller
public class FormDefinitionImportController {

	private static final Logger log = LoggerFactory
			.getLogger(FormDefinitionImportController.class);
	/**
	 * Saves the target group and renames form ids inside pathway definitions after each successful
	 * insert.
	 */
	@Autowired
	private AFObjectService afObjectService;

	/**
	 * Supplies the pathway list, loaded once per import, and reloads the session's current pathway
	 * by id.
	 */
	@Autowired
	private ReferralsDefinitionService referralsDefinitionService;
	/**
	 * Reloads the session patient by id after forms were inserted.
	 */
	@Autowired
	private PatientService patientService;

	/**
	 * Get method for the form definition import page
	 * 
	 * @param modelMap
	 * @param request
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/formDefinitionImport.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request,
			@ModelAttribute("formDefinitionImportBean") FormDefinitionImportBean bean) throws Exception {
		// The session must hold a "webapp" attribute; a user without ROLE_ADMIN gets
		// AccessDeniedException before any view is chosen.
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		return "/admin/formDefinitionImport";
	}

	/**
	 * Post method for form definition import page
	 * Export.xml file is given and processed here 
	 * 
	 * @param bean
	 * @param request
	 * @param errors
	 * @param redirectAttributes
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/formDefinitionImport.form", method = RequestMethod.POST)
	protected String onSubmit(
			@ModelAttribute("formDefinitionImportBean") final FormDefinitionImportBean bean,
			BindingResult errors, HttpServletRequest request, final RedirectAttributes redirectAttributes)
			throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		// Every outcome of the POST, error or success, redirects to this URL, so all messages
		// travel as flash attributes.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		// Any binding error is reported as a non-numeric group id.
		if (errors.hasErrors()) {
			redirectAttributes.addFlashAttribute("errorMsg", "The group id must be a number.");
			return "redirect:" + redirectUrl;
		}

		EMDTApplication emdt = (EMDTApplication) request.getSession()
				.getAttribute("emdt");
		FormDomain formDomain = emdt.getFormDomain();

		// The group is looked up before the file is checked and is the target of every insert.
		FormGroup grp = (FormGroup) formDomain.find(FormGroup.class,
				bean.getGroupId());
		// A null or zero-length upload goes to the else branch with a "select a file" message.
		if (bean.getData() != null && bean.getData().length > 0) {
			int numberOfInsertedForms = 0, numberOfFailedForms = 0, numberOfDuplicateForms = 0;
			StringBuilder duplicateFormNames = new StringBuilder(), failedFormNames = new StringBuilder();

			InputSource input = new InputSource(new ByteArrayInputStream(bean
					.getData()));
			Mapping m = SerialiseContextCastorMapping.getMapping();
			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setMapping(m);
			// external entities and DTDs of the uploaded file are not resolved
			unmarshaller.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			SerialiseContext ctx;
			try {
				// Any parse or mapping failure ends the import here, before anything is saved.
				ctx = (SerialiseContext) unmarshaller.unmarshal(input);
			} catch (Exception e) {
				log.error("Error reading the XML file:" + e, e);
				redirectAttributes.addFlashAttribute("errorMsg",
						"The XML file is invalid.");
				return "redirect:" + redirectUrl;
			}
			// Names of the group's current children are used for duplicate detection; each
			// successful insert adds its name, so a second copy of a name within the same file
			// also counts as a duplicate.
			List<AFObject> childForms = grp.getChildren();
			List<String> childFormNames = new ArrayList<String>();
			for (AFObject afobj : childForms) {
				childFormNames.add(afobj.getName());
			}
			int totalForms = ctx.getFormDefinitions().size();
			List<ReferralsDefinition> referralsDefinitionList = referralsDefinitionService
					.getAllReferralsDefinition();
			for (FormDefinition fd : ctx.getFormDefinitions()) {
				// A missing live status defaults to LIVE, and a missing owner defaults to the
				// current user's username.
				if (fd.getLiveStatus() == null) {
					fd.setLiveStatus(FormDefinition.LIVE);
				}
				if (fd.getOwner() == null) {
					fd.setOwner(emdt.getCurrentUser().getUsername());
				}
				if (childFormNames.contains(fd.getName())) {
					duplicateFormNames.append("'").append(fd.getName())
							.append("', ");
					numberOfDuplicateForms++;
				} else {
					fd.setParentOnChildren();
					// This definition passed the name check, so an existing child found at the
					// same path is removed and the import takes its place.
					FormDefinition dupe = (FormDefinition) grp.find(fd
							.getPath().toString());
					if (dupe != null) {
						grp.getChildren().remove(dupe);
					}
					grp.addChild(fd);
					try {
						// The group is saved once per definition, so a failure loses only that
						// definition; the returned instance replaces grp so later iterations build
						// on the saved state.
						grp = (FormGroup) afObjectService
								.saveOrUpdateWithTx(grp);
						/* ---Rename the formid in pathway if any form id changed-- */
						afObjectService
								.renameFormDefinitionIdInPathwayAfterImport(
										referralsDefinitionList, fd);
						numberOfInsertedForms++;
						childFormNames.add(fd.getName());
					} catch (Exception exp) {
						log.error("Problem while save/updating the form definition", exp);
						// After a failure the group is fetched again and the failed definition is
						// dropped from its children so later saves do not retry it. For example,
						// with A, B and C where B fails: A is saved, B is counted as failed, and C
						// is saved on the re-fetched group, giving 2 inserted and 1 failed.
						grp = (FormGroup) formDomain.find(FormGroup.class,
								bean.getGroupId());
						grp.getChildren().remove(fd);
						failedFormNames.append("'").append(fd.getName())
								.append("', ");
						numberOfFailedForms++;
					}
				}
			}
			EntityManager entityManager = JPAUtil.getEntityManager();

			// Stops the entity manager from tracking the group once the import loop is done.
			if (entityManager.contains(grp)) {
				entityManager.detach(grp);
			}
			/*
			 * When the new definitions have been imported we have to
			 * invalidate the domain and clear the cached formObject from
			 * session
			 */
			HttpSession session = request.getSession();
			// The domain bean, the session "formObject", the static EMDTApplication.domain and the
			// ReferralsDefinition form list all hold form data, so each is cleared; the static
			// field is reset under the class lock.
			getDomain(request).invalidate();
			session.removeAttribute("formObject");
			synchronized (EMDTApplication.class) { EMDTApplication.domain = null; }
			ReferralsDefinition.setFormList(null);
			// The session objects are refreshed only when at least one form was inserted.
			if (numberOfInsertedForms > 0) {
				Patient patient = emdt.getPatient();
				if (patient != null) {
					Integer patientId = patient.getId();
					// The patient is detached and reloaded by id, and the current care spell is
					// then taken from the reloaded patient by its id.
					if (entityManager.contains(patient)) {
						entityManager.detach(patient);
					}
					patient = patientService.getPatientById(patientId);
					if (emdt.getCurrentCareSpell() != null) {
						CareSpell currentCareSpell = patient
								.getCarespellById(emdt.getCurrentCareSpell()
										.getId());
						/*
						 * Reassigning current CareSpell from the reloaded
						 * patient
						 */
						emdt.setCurrentCareSpell(currentCareSpell);
					}
					if (session.getAttribute("currentPathway")!=null || session.getAttribute("referralPatientDto")!=null) {
						ReferralsPatientDTO referralPatientDto =(ReferralsPatientDTO) session.getAttribute("referralPatientDto");
						// A pathway held by the referral DTO takes precedence over
						// "currentPathway"; the reloaded definition is written back to both
						// session attributes.
						ReferralsDefinition referralsDefinition = referralPatientDto != null ? referralPatientDto
								.getReferralsDefinition()
								: session.getAttribute("currentPathway") != null ? (ReferralsDefinition) session
										.getAttribute("currentPathway") : null;
						if (referralsDefinition != null) {
							referralsDefinition = referralsDefinitionService
									.loadReferralsDefinitionById(referralsDefinition
											.getId());
							session.setAttribute("currentPathway",
									referralsDefinition);
							if (referralPatientDto != null) {
								referralPatientDto
										.setReferralsDefinition(referralsDefinition);
								session.setAttribute("referralPatientDto",
										referralPatientDto);
							}
						}
						if (entityManager.contains(referralsDefinition)) {
							entityManager.detach(referralsDefinition);
						}
					}
					
					// Stores the application object again so the session holds the updated care
					// spell.
					session.setAttribute("emdt", emdt);
				}
			}

			log.info("Total Forms from the Import File::" + totalForms);
			log.info("Total Forms Inserted::" + numberOfInsertedForms);
			log.info("Total Forms Duplicated::" + numberOfDuplicateForms);
			log.info("Total Forms Failed::" + numberOfFailedForms);
			log.info("Duplicate Form Names are::" + duplicateFormNames);
			log.info("Failed Form Names are::" + failedFormNames);

			redirectAttributes.addFlashAttribute("numberOfInsertedForms",
					numberOfInsertedForms);
			redirectAttributes.addFlashAttribute("numberOfDuplcateForms",
					numberOfDuplicateForms);
			redirectAttributes.addFlashAttribute("numberOfFailedForms",
					numberOfFailedForms);
			redirectAttributes.addFlashAttribute("totalForms", totalForms);

			if (numberOfDuplicateForms > 0) {
				// Each name was appended as "'name', ", so the last two characters are trimmed;
				// for example "'A', 'B', " becomes "'A', 'B'".
				int strLen = duplicateFormNames.length();
				redirectAttributes.addFlashAttribute("duplicateFormNames",
						duplicateFormNames.substring(0, strLen - 2));
			}

			if (numberOfFailedForms > 0) {
				int strLen = failedFormNames.length();
				redirectAttributes.addFlashAttribute("failedFormNames",
						failedFormNames.substring(0, strLen - 2));
			}
		} else {
			redirectAttributes.addFlashAttribute("errorMsg", "You must select a file.");
			log.info("No file specified");
			return "redirect:" + redirectUrl;
		}
		
		// An audit record is written after any successful parse, even when no form was inserted;
		// it names the group through its string form, domain name and name.
		String formImportAction = "Import Form Definition";
		String formImportMsg = "Form Definition Imported "	+ grp + ", Name: " + grp.getDomainName() + ",Form: " + grp.getName();
        Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null, formImportAction, formImportMsg, "EMDT", null);

		return "redirect:" + redirectUrl;
	}

	/**
	 * Fetches the bean named "domain" from the root web application context on each call.
	 */
	private Domain getDomain(HttpServletRequest request) {
		WebApplicationContext context = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession()
						.getServletContext());
		Domain domain = (Domain) context.getBean("domain");
		return domain;
	}

	/**
	 * This map is required so that file import works
	 * 
	 * @param binder
	 */
	@InitBinder
	public void dataBinding(ServletRequestDataBinder binder) {
		// Converts the uploaded multipart file into the byte array that the import bean holds as
		// its data.
		binder.registerCustomEditor(byte[].class,
				new ByteArrayMultipartFileEditor());
	}

}
