/*
 * Imports patient summaries from an uploaded XML file for users holding an EMDT, coordinator or
 * management role. The GET handler only checks the role and shows the upload view. The POST
 * handler repeats that check and refuses when the patient service reports that no more patients
 * may be created. It then unmarshals the upload with the shared Castor mapping into a
 * serialisation context and saves every summary it holds, with the session user as creator.
 * Failures return to the upload view with a global error on the binding result; success stores the
 * counts as flash attributes and redirects.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.spring.DOMDocumentUploadBean;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;

import jakarta.servlet.http.HttpServletRequest;

import java.io.InputStreamReader;
import java.io.Reader;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * this class is to import patientSummary from an XML file
 */
@Controller
public class ImportPatientSummary {
    
    private static final Logger log = LoggerFactory.getLogger(ImportPatientSummary.class);
    
    /**
     * Each unmarshalled summary is saved through saveOrUpdate.
     */
    @Autowired
    private PatientSummaryService patientSummaryService;
    
    /**
     * Used only for the limit check that gates the whole import.
     */
    @Autowired
    private PatientService patientService;
    
    /**
     * spring get mapping for form
     */
    @RequestMapping(value = "/emdt/importPatientSummary.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap,
                                       HttpServletRequest request,
                                       @ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean) throws Exception {
    
    // The role check below reads from the WebApp held in the session under "webapp".
    final WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
    // only users with an EMDT, coordinator or management role may access this
    if (!webApp.isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_MANAGEMENT")) {
      throw new AccessDeniedException("Privilege violation");
    }
      return "/emdt/importPatientSummary";
    }
    
    /**
     * spring post mapping for form
     */
  @RequestMapping(value = "/emdt/importPatientSummary.form", method = RequestMethod.POST)
  protected String onSubmit(@ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean, HttpServletRequest request,
      BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {

    final WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
    // only users with an EMDT, coordinator or management role may access this
    if (!webApp.isAnyRoleGranted("ROLE_EMDT", "ROLE_NMDT_COORD", "ROLE_MANAGEMENT")) {
      throw new AccessDeniedException("Privilege violation");
    }

    // Computed before any import work so the success path can redirect back to it; failure paths
    // return the view directly instead.
    String redirectUrl = RequestUtils.prepareRedirectUrl(request);
    
    // Supplies the current user recorded as creator on each imported summary.
    EMDTApplication emdt  = (EMDTApplication) request.getSession().getAttribute("emdt");
    // Both counters stay 0 when no file is uploaded or the file holds no summaries, and the flash
    // attributes still carry those zeros.
    int totalPatientSummaryRec = 0;
    int numberInsertedRec = 0;
    
    // Checked before the file is read, so when the limit is reached nothing is parsed or saved and
    // the form is shown again with this global error.
    if (!patientService.isCreatePatientAllowed()) {
      errors.reject("ImportPatientSummary.max-patients-acheived", "No more patients Summary can be created");
      return "/emdt/importPatientSummary";
    }

    try {
      MultipartFile file = bean.getDocument();
      // Without a document the try block does nothing and the request still redirects with zero
      // counts.
      if (file != null) {
        // The reader uses the platform default charset and is closed by try-with-resources whether
        // or not unmarshalling succeeds.
        try (Reader inputStreamReader = new InputStreamReader(file.getInputStream())) {
        Mapping mapping = SerialiseContextCastorMapping.getMapping();

        Unmarshaller unmarshaller = new Unmarshaller();
        unmarshaller.setMapping(mapping);
        // keep external entities out of the uploaded XML
        unmarshaller.setProperty("org.exolab.castor.sax.features-to-disable",
            "http://xml.org/sax/features/external-general-entities,http://xml.org/sax/features/external-parameter-entities");

        // The root element must map to SerialiseContext for this cast to succeed; a
        // ClassCastException falls to the RuntimeException branch below.
        SerialiseContext context = (SerialiseContext) unmarshaller.unmarshal(inputStreamReader);
        PatientSummary patientSummaryBean = null;
        if (context != null && context.getPatientSummary() != null) {
          // Total is taken from the list size before saving, so on success total and inserted are
          // equal, e.g. 3 summaries give 3 and 3.
          totalPatientSummaryRec = context.getPatientSummary().size();
          if (context.getPatientSummary().size() > 0) {
            for (int i = 0; i < context.getPatientSummary().size(); i++) {
              patientSummaryBean = context.getPatientSummary().get(i);
              patientSummaryBean.setCreatedBy(emdt.getCurrentUser());
              // Each summary is saved on its own; if a later one throws, the earlier ones have
              // already been passed to saveOrUpdate and the view shows only the error, not the
              // partial count.
              patientSummaryService.saveOrUpdate(patientSummaryBean);
              numberInsertedRec++;
            }
          }
        }
        }
      }
    } catch (RuntimeException e) {
      // RuntimeException is caught first so that failures from the services or the cast are
      // reported apart from XML parse errors.
      log.error("Got an error: " + e);
      errors.reject("ImportPatientsummary.max-patients-acheived", "Got a problem - " + e.getMessage());
      return "/emdt/importPatientSummary";
    }
    catch (MarshalException e) {
      // MarshalException is a checked Castor exception, so parse errors reach this branch and not
      // the one above.
      log.error("Got an error reading the XML file:" + e);
      errors.reject("ImportPatientsummary.max-patients-acheived", "Encountered a problem reading your Patient summary import XML file - " + e.getMessage());
      return "/emdt/importPatientSummary";
    } catch (Exception e) {
      // Catches the remaining checked failures, such as I/O errors opening the upload or errors
      // loading the mapping.
      log.error("Got an error reading the file: " + e);
      errors.reject("ImportPatient.max-patients-acheived", "Encountered a problem reading your Patient summary XML file - " + e.getMessage());
      return "/emdt/importPatientSummary";
    }

    if (log.isDebugEnabled()) {
      log.debug("Finished: Added " + numberInsertedRec + " patient summary(s) out of " + totalPatientSummaryRec + " that were imported.");
    }
    
    // Flash attributes survive the redirect and let the page after it show both counts.
    redirectAttributes.addFlashAttribute("totalPatientSummary", totalPatientSummaryRec);
    redirectAttributes.addFlashAttribute("numberInsertedRecs", numberInsertedRec);
    
    // Flags the bean for post-redirect-get, so the redirected request, which receives this bean
    // through the flash map, can tell it apart from a fresh visit.
    bean.setPrgRedirect(true);
    redirectAttributes.addFlashAttribute("fileUploadBean", bean);
    
    return "redirect:" + redirectUrl;
  }
}
