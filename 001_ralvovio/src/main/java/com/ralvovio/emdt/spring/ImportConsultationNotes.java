/*
 * Spring MVC controller that imports consultation notes from an uploaded XML file, for users
 * granted ROLE_ADMIN only. GET checks the role and returns the upload view. POST parses the
 * uploaded bytes into a DOM and unmarshals it with the Castor mapping into a SerialiseContext.
 * Each wrapped note is then stored against the session's current care spell, either merged into
 * existing notes or saved as a new one. Afterwards the patient record is exported to XML and the
 * request redirects, passing the bean as a flash attribute.
 */
package com.ralvovio.emdt.spring;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.PatientXMLArchiver;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.utils.FormInstanceHelper;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.FileUploadBean;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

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
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

@Controller
public class ImportConsultationNotes {
	private final static Logger log = LoggerFactory.getLogger(ImportConsultationNotes.class);

	@Autowired
	private ConsultationNoteService consultationNoteService;

	@RequestMapping(value = "/emdt/importConsultationNotes.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("fileUploadBean") final FileUploadBean bean) throws Exception {

		// runtime security check for current users roles
		WebApp webapp = ((WebApp) request.getSession().getAttribute("webapp"));

		if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
			// Create runtime exception
			final AccessDeniedException e = new AccessDeniedException(
					"Privilege violation: user does not have appropriate roles.");
			// Throw
			throw e;
		}

		return "/emdt/importConsultationNotes";
	}

	@RequestMapping(value = "/emdt/importConsultationNotes.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("fileUploadBean") final FileUploadBean bean, HttpServletRequest request,
			BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		// runtime security check for current users roles
		WebApp webapp = ((WebApp) request.getSession().getAttribute("webapp"));

		if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}

		log.debug("Importing CN's");
		// A missing or empty upload skips the import entirely but still redirects.
		if (bean.getData() != null && bean.getData().length > 0) {
			// The session's EMDTApplication supplies the current user, current care spell, form
			// domain and patient used below.
			EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");

			InputSource input = new InputSource(new ByteArrayInputStream(bean.getData()));
			
			Mapping m = SerialiseContextCastorMapping.getMapping();
			
			Unmarshaller unmarshaller = new Unmarshaller();
			unmarshaller.setMapping(m);

			// Secure processing is switched on, while external entities, external DTD loading,
			// XInclude and entity expansion are switched off, so parsing does not resolve outside
			// resources. Namespace awareness is enabled for the Castor unmarshaller.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder().parse(input);

			// The document root must map to SerialiseContext under the Castor mapping, or this
			// cast throws ClassCastException.
			SerialiseContext ctx = (SerialiseContext) unmarshaller.unmarshal(doc);

			for (ConsultationNoteExportWrapper cnw : ctx.getConsultationNotes()) {
				ConsultationNote cn = cnw.getConsultationNote();
				// Sets the creating user to the importing user, replacing any value that came from
				// the file.
				cn.setCreatedByUser(emdt.getCurrentUser());
				
				// Adds the wrapper's values to the note's map keyed by name, so a later value with
				// an existing name replaces the earlier one: values named a, b and then a again
				// leave two entries, with the second a kept.
				Map<String,FormValue> fmvtemp = cn.getValues();
							
				for(FormValue fv : cnw.getNewFormValues()) {
					fmvtemp.put(fv.getName(), fv);
				}
				
				cn.setValues(fmvtemp);
				
				// Rebuilds the XML form of the values from the merged map so it matches the map.
				cn.setXmlValues(cn.convertFormValuesToXml());

				// Map the current care spell to the note
				Integer carespellId = emdt.getCurrentCareSpell().getId();
				cn.setCareSpellId(carespellId);

				 // Lists the existing notes this import should update, as chosen by
				 // FormInstanceHelper for the current care spell and form domain; a null or empty
				 // result means the imported note is saved as a new one.
				 List<ConsultationNote> consultationNoteUpdateList=
							FormInstanceHelper.getConsultationNoteUpdateList(emdt.getCurrentCareSpell(),cn, emdt.getFormDomain());
				 if (consultationNoteUpdateList != null && !consultationNoteUpdateList.isEmpty()) 
					{

						
						for (ConsultationNote consultationNote : consultationNoteUpdateList) {
							// Merge the imported form values into the existing note
							Map<String, FormValue> formValueMap = consultationNote.getValues();
							// For each imported key, an existing value has only its values
							// overwritten, and a missing one is added as a new FormValue copying
							// instance id, name and values. Keys found only in the existing note
							// are left unchanged.
							for (String key : cn.getValues().keySet()) {
								FormValue formValue = consultationNote.getValues().get(key);
								FormValue formValue1 = cn.getValues().get(key);
								if (formValue != null && formValue1 != null) {
									formValue.setValues(formValue1.getValues());
								} else if (formValue1 != null && formValue == null) {
									formValue = new FormValue();
									formValue.setFvInstanceId(formValue1.getFvInstanceId());
									formValue.setName(formValue1.getName());
									formValue.setValues(formValue1.getValues());
								}
								formValueMap.put(key, formValue);
							}

							consultationNote.setValues(formValueMap);

							// Only the modifying user is updated on existing notes; their creating
							// user stays as it was.
							consultationNote.setModifiedByUser(emdt.getCurrentUser());
							consultationNoteService.saveOrUpdate(consultationNote);
						}

					} else {
							consultationNoteService.saveOrUpdate(cn);
					}
			}
			
			// Runs once, after every note has been processed, for the session's patient.
			PatientXMLArchiver.exportPatientRecordToXML(emdt.getPatient(), emdt.getCurrentUser());
		}

		redirectAttributes.addFlashAttribute("fileUploadBean", bean);
		return "redirect:" + redirectUrl;
	}

	@InitBinder
	public void dataBinding(ServletRequestDataBinder binder) {
		// Binds the multipart upload to byte[] so that bean.getData() holds the raw file bytes
		// that onSubmit parses.
		binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
	}
}
