/*
 * Imports referral pathway definitions from an uploaded XML file for administrators and reports
 * each one's outcome as a text message. The POST handler unmarshals the upload with the shared
 * Castor mapping and passes every definition to importReferralsDefinition. That method accepts a
 * definition only when its speciality is in the EMDT tumourGroup named list, no pathway exists yet
 * for that speciality, and every required group has forms. Accepted definitions get their
 * clinicians and summaries swapped for stored records before being created and audited. Messages
 * go into two session attributes, and every outcome ends with a redirect to the referrals
 * definition form.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.services.ReferralsDefinitionService;
import com.ralvovio.emdt.spring.DOMDocumentUploadBean;
import com.ralvovio.entities.GroupForms;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.ReferralsDefinitionForms;
import com.ralvovio.entities.User;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * This class import Referrals Definition file
 */
@Controller
public class ImportReferralsDefinitionController {
    
    private static final Logger log = LoggerFactory.getLogger(ImportReferralsDefinitionController.class);
    
    /**
     * Checks whether a pathway already exists for a speciality and creates new pathways.
     */
    @Autowired
    private ReferralsDefinitionService referralsDefinitionService;
    
    /**
     * Source of the tumourGroup list; the first values of its pairs are the accepted specialities.
     */
    @Autowired
    private NamedListService namedListService;
    
    @RequestMapping(value = "/emdt/importReferralsDefinition.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap,
                                       HttpServletRequest request,
                                       @ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean) throws Exception {
    
        final WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");

        if (!(webApp.isAnyRoleGranted("ROLE_ADMIN"))) {
          throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }
        
        // The GET endpoint has no view of its own: after the admin check it only redirects to the
        // referrals definition form, where the upload is made.
        return "redirect:/emdt/referralsDefinition.form";
    }
  
    @RequestMapping(value = "/emdt/importReferralsDefinition.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean, HttpServletRequest request,
        BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
        log.debug("START::onSubmit() ImportReferralsDefinitionController");
        // Messages are collected across all definitions in the file, so one rejected pathway does
        // not stop the others from importing.
        List<String> errorMessages = new ArrayList<String>();
        List<String> successMessages = new ArrayList<String>();
        HttpSession httpSession = request.getSession();
        final WebApp webApp = (WebApp) httpSession.getAttribute("webapp");

        if (!(webApp.isAnyRoleGranted("ROLE_ADMIN"))) {
          throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }
        try {
            
            EMDTApplication emdt = (EMDTApplication) httpSession.getAttribute("emdt");
      
            MultipartFile file = bean.getDocument();
            // If no document was uploaded, getInputStream is called on null and the resulting
            // exception is reported through the RuntimeException branch.
            try (Reader reader = new InputStreamReader(file.getInputStream())) {
            Mapping mapping = SerialiseContextCastorMapping.getMapping();
      
            Unmarshaller unmarshaller = new Unmarshaller();
            unmarshaller.setMapping(mapping);
            // keep external entities out of the uploaded XML
            unmarshaller.setProperty("org.exolab.castor.sax.features-to-disable",
                "http://xml.org/sax/features/external-general-entities,http://xml.org/sax/features/external-parameter-entities");
            SerialiseContext context = (SerialiseContext) unmarshaller.unmarshal(reader);
      
            // A missing or empty definition list gives a single error message and no imports, but
            // still redirects normally.
            if (context != null && context.getReferralsDefinitions() != null && context.getReferralsDefinitions().size() != 0) {
                  
                for (ReferralsDefinition referralsDefinition : context.getReferralsDefinitions()) {
                // Each call records its own outcome; only an exception escaping it, such as the
                // IllegalStateException from the duplicate check, aborts the remaining
                // definitions.
                importReferralsDefinition(emdt, errorMessages, successMessages, referralsDefinition);  
                }
            }
            else {
                errorMessages.add("Unable to any import pathways from file");
            }
            }
            
                
        } catch (RuntimeException e) {
            // Each failure branch stores both lists in the session, appends its message to the
            // same error list object and redirects.
            httpSession.setAttribute("referralDefinitionErrorMessages", errorMessages);
            httpSession.setAttribute("referralDefinitionSuccessMessages", successMessages);
            log.error("Got an error: " + e);
            errorMessages.add("Got a problem - " + e.getMessage());
            return "redirect:/emdt/referralsDefinition.form";
        }
        catch (MarshalException e) {
            // MarshalException is checked, so XML parse errors land here rather than in the branch
            // above.
            httpSession.setAttribute("referralDefinitionErrorMessages", errorMessages);
            httpSession.setAttribute("referralDefinitionSuccessMessages", successMessages);
            log.error("Got an error reading the XML file:" + e);
            errorMessages.add("Encountered a problem reading your XML file - " + e.getMessage());
            return "redirect:/emdt/referralsDefinition.form";
        } 
        catch (Exception e) {
            // Remaining checked failures, such as I/O errors or errors loading the mapping, end
            // here.
            httpSession.setAttribute("referralDefinitionErrorMessages", errorMessages);
            httpSession.setAttribute("referralDefinitionSuccessMessages", successMessages);
            log.error("Got an error reading the file: " + e);
            errorMessages.add("Encountered a problem while importing - " + e.getMessage());
            return "redirect:/emdt/referralsDefinition.form";
        }
        
        // On success the accumulated messages replace any left in these session attributes by an
        // earlier import.
        httpSession.setAttribute("referralDefinitionErrorMessages", errorMessages);
        httpSession.setAttribute("referralDefinitionSuccessMessages", successMessages);
        log.debug("END::onSubmit() ImportReferralsDefinitionController");
        return "redirect:/emdt/referralsDefinition.form";
    }
    
    @InitBinder
    public void dataBinding(ServletRequestDataBinder binder) {
      // Lets byte[] properties on the upload bean be bound from the multipart file part.
      binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
    }
    
    /**
     * Records one message for the definition unless an exception escapes it. The message says one
     * of: speciality not listed, pathway already exists, required groups without forms, the
     * message of an exception thrown while creating, or success.
     */
    private void importReferralsDefinition(EMDTApplication emdt, List<String> errorMessages, List<String> successMessages, 
        ReferralsDefinition referralsDefinition) {
        boolean isSpecialistExists = false;     
        List<Pair> pairs = null;
        
        // Stops at the first list whose domain is EMDT and name is tumourGroup; its pairs define
        // the allowed specialities.
        for(NamedList namedList : namedListService.getLists()) {
            if(namedList.getDomain().equals("EMDT") && namedList.getName().equals("tumourGroup")) {
                pairs = namedList.getPairs();
                break;
            }
        }
        
        // The speciality must equal a pair's first value exactly, including case.
        for(Pair pair : pairs) {
            if(referralsDefinition.getSpeciality().equals(pair.getFirst())) {
                isSpecialistExists = true;
                break;
            }
        }
        if (isSpecialistExists) {
            // The flag is reused: from here it means a pathway already exists for this speciality,
            // which blocks the import.
            isSpecialistExists = validateReferralsDefinition(referralsDefinition.getSpeciality());
            if (isSpecialistExists) {
                errorMessages.add("Referral Pathway " + referralsDefinition.getTitle() + " not imported because, "
                    + "Referral Pathway with Speciality " + referralsDefinition.getSpeciality() + " already exists");
            } else {
                String cantBeEmptyForms = null;
                // Collects each group marked true in the group map that has no form with the same
                // group name in the forms set; groups marked false are never reported. E.g.
                // required groups A and B both without forms give "A and B" in the message.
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
                                cantBeEmptyForms = cantBeEmptyForms + " and " + groupForm.getGroupName() ;
                            }
                        }
                    }
                    
                // Any non-null value holds at least one group name, so a single required group
                // without forms is enough to reject the pathway.
                if (cantBeEmptyForms != null && cantBeEmptyForms.length() > 0) {
                    
                    errorMessages.add("Referral Pathway " + referralsDefinition.getTitle() + " not imported because, "
                          + "No forms found under group " + cantBeEmptyForms + " . please add forms to the group and import");
                } else {
                    try {
                        // Clinicians from the file are replaced by the management clinicians with
                        // the same username; names with no match are dropped without a message.
                        List<User> newClinicianList = new ArrayList<User>();
                        for (User user : referralsDefinition.getClinicians()) {
                            for (User user1 : emdt.getWebApp().getAllManagementClinicians()) {
                                if (user1.getUsername().equals(user.getUsername())) {
                                    newClinicianList.add(user1);
                                    break;
                                }
                            }
                        }
                        referralsDefinition.setClinicians(newClinicianList);
                        // LinkedHashMap keeps the file's entry order; each value string stays with
                        // its matched stored summary, and entries whose title matches no stored
                        // summary are left out.
                        Map<PatientSummary, String> newSummaries = new LinkedHashMap<PatientSummary, String>();
                        // Fetched from the application context rather than injected; all stored
                        // summaries are loaded once and searched by title for each entry.
                        PatientSummaryService patientSummaryService = (PatientSummaryService) SpringApplicationContext.getBean("patientSummaryService");
                        List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
                        Iterator entries = referralsDefinition.getSummaries().entrySet().iterator();
                        while (entries.hasNext()) {
                            Map.Entry thisEntry = (Map.Entry) entries.next();
                            PatientSummary key = (PatientSummary) thisEntry.getKey();
                            String value = (String) thisEntry.getValue();
                            for (PatientSummary patientSummary : summaries) {
                                if (patientSummary.getTitle().equals(key.getTitle())) {
                                    newSummaries.put(patientSummary, value);
                                    break;
                                }
                            }
                        }
                        referralsDefinition.setSummaries(newSummaries);
                        // Creation happens only after clinicians and summaries are replaced, so
                        // the pathway refers to stored records rather than objects unmarshalled
                        // from the file.
                        referralsDefinitionService.createNewReferralsDefinition(referralsDefinition);
                        String action = "Referral Pathway Created";
                        String message = "Referral pathway with speciality " + referralsDefinition.getSpeciality() + " and title " + 
                                referralsDefinition.getTitle() + " created by user " + emdt.getCurrentUser().getUsername();
                        // The audit record is written only after creation returns, so a failed
                        // create leaves no audit entry.
                        Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null, action, message, "EMDT", null);
                    
                        String successMsg = "Referral Pathway " + referralsDefinition.getTitle() + " imported successfully ";
                        successMessages.add(successMsg);
                    } catch (Exception e) {
                        // A failure while creating becomes this pathway's only message, and the
                        // loop in onSubmit moves on to the next definition.
                        errorMessages.add(e.getMessage());
                    }
                }
            }
        } else {
            errorMessages.add("Referral Pathway " + referralsDefinition.getTitle() + " not imported because, "
                + "Speciality " + referralsDefinition.getSpeciality() + "does not exists");
        }
    }
    
    /**
     * Returns true when a pathway already exists for the speciality; null or empty input skips the
     * lookup and returns false. A lookup failure is rethrown as IllegalStateException, which
     * importReferralsDefinition does not catch.
     */
    private boolean validateReferralsDefinition(String enteredspeciality) {
      
        boolean isSpecialistExists = false;
        
        if (!(enteredspeciality == null || enteredspeciality.length() == 0)) {
          try {
            isSpecialistExists = referralsDefinitionService.isReferralsDefinitionExists(enteredspeciality);
                    
        } catch (Exception e) {
                log.error("Error while checking for duplicate hospitalCode.", e);
                throw new IllegalStateException("Unable to check for an existing referral pathway", e);
            } 
        }
        return isSpecialistExists;
       
    }
}
