/*
 * Serves the national MDT meeting patient details page. A GET request builds a ReferralsPatientDTO
 * from the patient held in the session's "emdt" object, and a POST request validates the DTO, then
 * saves it or searches for a patient and redirects back to the same page. Because the DTO is a
 * session attribute carrying a prgRedirect flag, the GET that follows such a redirect reuses the
 * DTO instead of rebuilding it. The handlers share the session values "webapp", "emdt",
 * "referMode" and "currentPathway", and they read and add patient comments through
 * commentsService.
 */
package com.ralvovio.emdt.nationalMeeting.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.PatientExportService;
import com.ralvovio.emdt.nationalMeeting.services.NationalMdtMeetingService;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.utils.CommentUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.validator.NMDMPatientValidator;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.ReferralsToPdfUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * NMDM  PATIENT Controller
 */
@SessionAttributes({"referralPatientDto"})
@Controller
public class NmdmPatientController {
  
  private static final Logger log = LoggerFactory.getLogger(NmdmPatientController.class);
 
  // Used by both handlers, to load the comment list for the patient and, on submit, to store a new
  // comment and send the notification email.
  @Autowired
  protected CommentsService commentsService;


  @Autowired
  private NationalMdtMeetingService nationalMdtMeetingService;
  @Autowired
  private ReferralsPatientService referralsPatientService;
 
  @Autowired
  private UserService userService;

  @Autowired
  private PatientService patientService;
  
  @Autowired
  private NMDMPatientValidator validator;
  
  @Autowired
  private AccessControlService accessControlService;
 

  // Runs when the session-held DTO is required but missing. The same URL is retried, keeping its
  // query string, so the user lands on the page they asked for.
  @ExceptionHandler(HttpSessionRequiredException.class)
  public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes){
    
    String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

    //If session attribute don't exist, this Method will put new session attribute with the value passed.
    redirectAttributes.addFlashAttribute("referralPatientDto",new ReferralsPatientDTO());
    return "redirect:" + redirectUrl;
  }
  
  // Supplies an empty DTO when neither the model nor the session holds one; after that,
  // @SessionAttributes keeps the stored instance across requests.
  @ModelAttribute("referralPatientDto")
  public ReferralsPatientDTO createReferralPatientDto() {
    return new ReferralsPatientDTO();
  }

  // Checks roles first, then either rebuilds the DTO from the session patient or, after the POST
  // redirect, shows the DTO that onSubmit flashed.
  @RequestMapping(value = "/nationalMDT/nmdmPatientController.form", method = RequestMethod.GET)
  protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,@ModelAttribute("referralPatientDto")  ReferralsPatientDTO referralPatientDto) throws Exception {
    
    log.debug("Entered formBackingObject of NmdmPatientController");
    WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
    if (!webapp.isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER", "ROLE_EMDT")) {
      throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
    }
    
    // Not a post-redirect, so the DTO is rebuilt; the new object reaches the session only through
    // the modelMap.put further down.
    if(!referralPatientDto.isPrgRedirect()){
      referralPatientDto = new ReferralsPatientDTO();
      
      HttpSession session = request.getSession();
      EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");

      /* EMDT patient object in session is used as entry point */
      if (emdt.getPatient() == null) {
        log.debug("no patient in session..");
        return "redirect:../initialView.jsp";
      }
      Patient patient = null;
      Integer patientId = emdt.getPatient().getId();
      // A null or zero id means the session patient has never been stored, so patient stays null
      // and goes to the access check as is.
      if (patientId != null && patientId.intValue() != 0) {
        log.debug("Load patient via ID");

        patient = patientService.getPatientById(patientId);
      }

      CareSpell currentCareSpell = emdt.getCurrentCareSpell();
      User currentUser = emdt.getCurrentUser();
      // Access is checked before any patient data is loaded or saved.
      if (!accessControlService.patientAccess(currentUser, patient)) {
        throw new AccessDeniedException("Privilege violation: user does not have access to patient");
      }
      
      try {
        // -1 marks "no referral pathway" for setNMDMPatientData.
        int referralPathwayId = -1;
        // The addnew=true request starts a new submission for the pathway given in referralDefId.
        // A missing or non-numeric value throws NumberFormatException, which skips everything down
        // to the catch block, including comments and model population, but still returns the view.
        if (request.getParameter("addnew") != null && request.getParameter("addnew").equals("true")) {
          referralPathwayId = Integer.parseInt(request.getParameter("referralDefId"));
          // Add a new set of patient details
          nationalMdtMeetingService.setNMDMPatientData(referralPatientDto, patient, currentCareSpell, currentUser, referralPathwayId);
          // The saved DTO returned here replaces the local one, so later steps use the persisted
          // patient details.
          referralPatientDto = nationalMdtMeetingService.saveNMDMPatientDetails(referralPatientDto, currentUser, currentCareSpell);
          emdt.setPatient(patient);
          emdt.setCurrentCareSpell(currentCareSpell);
          
          // Records the start of the submission in the audit log, with the patient's name and NHS
          // number.
          String message = "Patient Details  Name:" + patient.getFullName() + ", NHS Number:" + patient.getNhsNumber() + " NMDM Submission Initiated.";
          Auditor.logAuditRecords(currentUser.getId(),patient.getId(),"NMDM Submission Initiated", message,"REFERRALS",null);

        } else {
      
          // A viewed care spell takes its pathway from its referral definition, otherwise -1.
          if (currentCareSpell.getReferralDetails() != null) {
            referralPathwayId = currentCareSpell.getReferralDetails().getReferralsDefinition().getId();
          }else {
            referralPathwayId = -1;
          }
          nationalMdtMeetingService.setNMDMPatientData(referralPatientDto, patient, currentCareSpell, currentUser, referralPathwayId);
        }
        List<CommentDTO> lCommentDTOList = null;

        // Comments are looked up by the id of the patient inside the DTO, which setNMDMPatientData
        // has just filled.
        lCommentDTOList = commentsService.getAllCommentsBasedOnPatientId(referralPatientDto.getReferralPatient().getId());
        
        request.setAttribute("commentList", lCommentDTOList);
        if (currentCareSpell.getReferralDetails() != null) {
          session.setAttribute("currentPathway", currentCareSpell.getReferralDetails().getReferralsDefinition());
        }
        modelMap.put("referralPatientDto", referralPatientDto);
        // The draft message is added whenever the care spell has referral details, on the addnew
        // path and the plain view alike.
        if (currentCareSpell.getReferralDetails() != null) {
          modelMap.put("successMsg", "Added draft submission to " + currentCareSpell.getReferralDetails().getReferralsDefinition().getTitle());
        }
        
        EmdtUtil.getPrevAndNextPatientId(request, session, patient);
      } catch (NumberFormatException e) {
        /* Desired referralDefId parameter isn't set - ignoring */
        log.warn("Missing parameter referralDefId");

      }
      log.debug("Exiting formBackingObject of NmdmPatientController");
    }else{
      // Coming back from onSubmit's redirect: the flag is cleared so that a later plain GET
      // rebuilds the DTO from the session patient.
      referralPatientDto.setPrgRedirect(false);
    }
    return "/nationalMDT/nationalMDTPatient";


  }

  /**
   * Handles the submitting of the patient details page and redirects back to it.
   */
  @RequestMapping(value = "/nationalMDT/nmdmPatientController.form", method = RequestMethod.POST)
  protected String onSubmit(@ModelAttribute("referralPatientDto") final ReferralsPatientDTO referralPatientDto, BindingResult errors,
      HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
    
    // The redirect target is worked out up front; every successful path returns to it.
    String redirectUrl = RequestUtils.prepareRedirectUrl(request);
    log.debug("inside onSubmit of NmdmPatientController....");

    // Form validation errors are shown on the "referralsPatient" view at once, with no redirect.
    validator.validate(referralPatientDto, errors);
    if (errors.hasErrors()) {
      return "referralsPatient";
    }

    HttpSession session = request.getSession();

    // Resets any warning left from an earlier submit; the NHS number check further down may set it
    // again.
    redirectAttributes.addFlashAttribute("errorMsg", "");

    Patient referralPatient = referralPatientDto.getReferralPatient();

    EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
    
    String successMsg = "";
    log.debug("action required is : " + referralPatientDto.getActionRequired());
    // A non-blank referring specialist username is looked up, and the first user returned is
    // attached to the referral details; if there is no match, only a warning is logged.
    String referringSpecialistUsername = referralPatientDto.getSelectedReferringSpName();
    if (referralPatientDto.getCurrentCareSpell().getReferralDetails() != null && referringSpecialistUsername != null
        && referringSpecialistUsername.trim().length() > 0) {
      List<User> referringSpecialistUser = userService.findByUsernames(referringSpecialistUsername);
      if (referringSpecialistUser != null && referringSpecialistUser.size() > 0) {
        referralPatientDto.getCurrentCareSpell().getReferralDetails().setReferringSpecialistUser(referringSpecialistUser.get(0));
      } else {
        log.warn("Unable to find user " + referringSpecialistUsername);
      }
    }
    if ("SAVE".equals(referralPatientDto.getActionRequired())) {
      log.debug("CareSpell Id : " + referralPatientDto.getCurrentCareSpell().getId());

      WebApp webapp = (WebApp) session.getAttribute("webapp");
      String referMode = (String) session.getAttribute("referMode");
      // validatePatientData returns true when it finds a duplicate. If the number as entered is
      // not a duplicate, the NHS number is formatted and checked again, so a formatted form that
      // matches an existing patient is also caught. Errors from both calls collect in the same
      // BindingResult.
      boolean checkValidationbeforeformat = validatePatientData(referralPatientDto, webapp, referMode, errors);
      boolean checkValidation = false;
      if (!checkValidationbeforeformat) {
        String nhsNumber = NhsNumberUtils.formatNHSNumber(referralPatientDto.getReferralPatient().getNhsNumber());
        referralPatientDto.getReferralPatient().setNhsNumber(nhsNumber);
        checkValidation = validatePatientData(referralPatientDto, webapp, referMode, errors);
      } 
      // A duplicate was found, so nothing is saved and the view is rendered directly.
      if(checkValidation || checkValidationbeforeformat){
      if (referralPatient.getNhsNumber() != null) {
        // The loop overwrites status for every care spell that has referral details, so the last
        // such spell decides. For example, spells [completed, in progress] give "false", while [in
        // progress, completed] give "true".
        String status = "false";
        Patient patient = patientService.searchByNhsNumber(referralPatient.getNhsNumber());
        List<CareSpell> careSpells = patient != null ? patient.getCareSpells() : null;

        if (careSpells != null && careSpells.size() > 0) {
          for (CareSpell careSpell : careSpells) {
            if (careSpell.getReferralDetails() != null) {
              if (careSpell.getReferralDetails().getReferralStatus().intValue() == ReferralsUtil.STATUS_COMPLETED) {
                status = "true";

              } else {
                status = "false";
              }
            }

          }

        }
        redirectAttributes.addFlashAttribute("status", status);
        redirectAttributes.addFlashAttribute("nhsNumber", referralPatient.getNhsNumber());

      }
      return "/nationalMDT/nationalMDTPatient";
      }
      // Converts the date-of-birth text from the form into the DTO's date before saving.
      referralPatientDto.changeStrToDate(referralPatientDto.getStrDateOfBirth());

      // The entity stores the overseas or private flag as the text "Yes" or "No".
      if (referralPatientDto.isOverseasOrPrivate()) {
        referralPatient.setOverseasVisitor("Yes");
      } else {
        referralPatient.setOverseasVisitor("No");
      }

   
      log.debug("Patient id : " + referralPatientDto.getReferralPatient().getId());

      session.setAttribute("currentPathway", referralPatientDto.getCurrentCareSpell()
          .getReferralDetails().getReferralsDefinition());

      nationalMdtMeetingService.saveNMDMPatientDetails(referralPatientDto, app.getCurrentUser(),
          referralPatientDto.getCurrentCareSpell());
     
      try {
        // Export works on a copy of the patient. If the last care spell's referral is incomplete,
        // that spell is removed from the copy's list, and if it was the only spell the export is
        // skipped. For example, 3 spells with the last one incomplete export 2 spells, while 1
        // incomplete spell exports nothing.
        if (app.isAutoExportEnabled()) {
          Patient tempPatient = Patient.copy(referralPatient);
          boolean isincomplete = false;
          int csSize = tempPatient.getCareSpells().size();
          if (csSize > 0) {
            CareSpell cs = tempPatient.getCareSpells().get(csSize - 1);
            if (cs.getReferralDetails() != null
                    && cs.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)) {
              tempPatient.getCareSpells().remove(cs);
              if (csSize == 1) {
                isincomplete = true;
              }
            }
          }
          if (!isincomplete) {
            export(tempPatient, request);
          }
        }
      } catch (ExportException e) {
        errors.rejectValue("message", "export-error");
        log.debug("export-error ");
        return "/nationalMDT/nationalMDTPatient";
      }

      // These values are read from app before it is switched to the saved patient below, so the
      // archive covers the patient and care spell that were in the session when the request
      // arrived.
      final CareSpell archiveCareSpell = app.getCurrentCareSpell();
      final Patient archivePatient = app.getPatient();
      final User archiveUser = app.getCurrentUser();
      final String archiveSessionId = session.getId();
      // The PDF archive runs on its own thread so the response does not wait for it; its failures
      // are only logged at debug level.
      Thread t = new Thread() {
        @Override
        public void run() {
          try {
            ReferralsToPdfUtils.archivePatientDetails(archiveCareSpell, archivePatient, archiveUser, "referrals", archiveSessionId);
          } catch (IOException ioe) {
            log.debug("IOException Occurred While Converting to PDF." + ioe);
          } catch (Exception e) {
            log.debug("Exception Occurred While Converting to PDF." + e);
          }
        }
      };

      t.start();

      // From here on, the session's "emdt" object points to the saved patient and care spell.
      app.setPatient(referralPatientDto.getReferralPatient());
      app.setCurrentCareSpell(referralPatientDto.getCurrentCareSpell());
      session.setAttribute("emdt", app);

      successMsg = "Patient " + referralPatient.getFullName() + " saved successfully.";
      redirectAttributes.addFlashAttribute("successMsg", successMsg);
      
    } else if ("SEARCH".equals(referralPatientDto.getActionRequired())) {
      WebApp webapp = (WebApp) session.getAttribute("webapp");
      if (!webapp.isAnyRoleGranted("ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER", "ROLE_EMDT")) {
        throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
      }
      String nhsNumber = referralPatientDto.getReferralPatient().getNhsNumber();
      log.debug("nhsNumber is : " + nhsNumber);
      Patient patient = patientService.searchByNhsNumber(nhsNumber);

      if (patient == null || patient.getId() == null) {
        errors.rejectValue("errors", "errors.nhsmumber.doesnotexists",
            "Patient with this NHS number does not exists.");
        return "/nationalMDT/nationalMDTPatient";
      }

      if (!accessControlService.patientAccess(app.getCurrentUser(), patient)) {
        throw new AccessDeniedException("Privilege violation: user does not have access to patient");
      }

      // Marks the session as a re-referral; validatePatientData receives this mode on a later
      // SAVE.
      session.setAttribute("referMode", "REREFERRAL");

      referralPatientDto.setReferralPatient(patient);
      app.setPatient(patient);
      // The session care spell is cleared, and the DTO gets a new empty care spell whose primary
      // site is the speciality of the patient's first care spell's referral definition.
      app.setCurrentCareSpell(null);
      referralsPatientService.setAllPatientData(referralPatientDto, patient, null);
      referralPatientDto.setReferralPatient(patient);
      referralPatientDto.setCurrentCareSpell(new CareSpell());
      if (patient.getCareSpells() != null && !patient.getCareSpells().isEmpty()) {
        referralPatientDto.getCurrentCareSpell().setPrimarySite(
            patient.getCareSpells().get(0).getReferralsDefinition().getSpeciality());
      }
      
      session.setAttribute("emdt", app);
    }
    // Runs for SAVE, SEARCH and any other action. An empty NHS number counts as valid, and an
    // invalid one only adds a warning; it does not block the redirect.
    boolean isValidNhsNumber = true;
    if (StringUtils.isNotEmpty(referralPatient.getNhsNumber())) {
      isValidNhsNumber = NhsNumberUtils.validNhsNumber(referralPatient.getNhsNumber());
    }
    if (!isValidNhsNumber) {
      log.debug("NHS number not valid for " + referralPatient);
      redirectAttributes.addFlashAttribute("errorMsg", "Warning- NHS number is not valid.");
    } 
    
  	  if (referralPatientDto != null) {
          String lComments = referralPatientDto.getComments();
          // The clinician parameter both tags the stored comment and picks the users who are sent
          // the notification email.
          String clinician = request.getParameter("clinicianList");
  		  // Only a non-blank comment is stored, against the DTO patient's id. The notification
  		  // email below is sent even when no comment was entered.
  		  if (lComments != null && lComments.trim().length() > 0) {
  		    CommentDTO lCommentDTO = CommentUtils.getCommentDto(app.getCurrentUser(), null, null,
  		        lComments, "PatientForm", referralPatientDto.getReferralPatient().getId(), null, null, clinician);

  		    commentsService.addComments(lCommentDTO, app.getCurrentUser(), null);
  		  }

  		  Patient lPatient = null;
  		  User lUser = null;

  		  // After SAVE or SEARCH, app already points to the saved or found patient, so the email
  		  // refers to that patient.
  		  if (app != null) {
  		    lPatient = app.getPatient();
  		    lUser = app.getCurrentUser();
  		  }
  		  List<User> commmentNotificationUserList = CommentUtils.getCommentNotificationUser(clinician, userService);
  		  commentsService.sendCommentsEmail(lPatient, lUser, app.getCurrentCareSpell(), 0, "Patient Details", true, commmentNotificationUserList);
  		}
  	  
    // Reloaded after the comment is added, so the flashed list includes the new comment.
    List<CommentDTO> lCommentDTOList = null;

    lCommentDTOList = commentsService.getAllCommentsBasedOnPatientId(referralPatientDto.getReferralPatient().getId());
    
    redirectAttributes.addFlashAttribute("commentList", lCommentDTOList);
    log.debug("Exiting onsubmit.....");
    
    // The flag and the flashed DTO let the following GET show this DTO as it is, instead of
    // rebuilding it from the session patient.
    referralPatientDto.setPrgRedirect(true);
    redirectAttributes.addFlashAttribute("referralPatientDto", referralPatientDto);
    return "redirect:" + redirectUrl;
    

  }
  // Builds a PatientExportService from the session application's properties on each call and saves
  // or updates the given patient through it.
  protected void export (Patient patient, HttpServletRequest request) {
    HttpSession session = request.getSession();
    EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
    EDMTExportService<Patient> exportService = new PatientExportService(emdt.getProperties());
    exportService.saveOrUpdate(patient);
  }
  // Returns true when either the NHS number or the hospital number already belongs to a patient.
  // Both checks always run, so both errors can be recorded in one call.
  private boolean validatePatientData(ReferralsPatientDTO referralsPatientDTO, WebApp webapp, String referMode,BindingResult errors) {
    boolean checkError = false;
    boolean isNhsNumExists = this.patientService.checkIfNhsNumberExists(referralsPatientDTO.getReferralPatient());
    if (isNhsNumExists) {
      errors.rejectValue("errors", "errors.nhsnumber.alreadyexists", "Patient with this NHS number already exists.");
      checkError = true;
    }

    boolean isHospitalNumExists = this.patientService.checkIfHospitalNumberExists(referralsPatientDTO.getReferralPatient());
    if (isHospitalNumExists) {
        // Fills the placeholder of the duplicate-patient message with the field name.
        Object[] args = new String[] { "Hospital Number" };
        errors.rejectValue("errors", "EditPatientDetailsAction.duplicate-patient", args, "Patient with this Hospital Number already exists.");

      checkError = true;
    }
    return checkError;
  }

}
