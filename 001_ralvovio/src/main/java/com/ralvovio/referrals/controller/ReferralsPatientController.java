/*
 * Serves the refer-a-patient form at two URL paths, holding a ReferralsPatientDTO in the HTTP
 * session between requests. A GET builds the DTO from one of three sources: a PAS lookup by
 * hospital number, a patient GUID, or an NHS number. It then attaches the referral pathway and a
 * care spell, and records the patient and care spell on the session's EMDTApplication. A POST
 * validates the DTO, can attach new referral details, and then either saves the patient (with
 * duplicate checks, pathology refresh, optional export and a background PDF archive) or searches
 * by NHS number for a re-referral. It then stores any comment, sends notification email and
 * redirects with the DTO as a flash attribute. The prgRedirect flag on that DTO makes the next GET
 * show it unchanged instead of rebuilding it, and both handlers share the session keys "emdt",
 * "webapp", "currentPathway", "referralDefId" and "referMode".
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.dao.PASAccessException;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.PatientExportService;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.HL7PASDataService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.spring.validator.ReferralsPatientValidator;
import com.ralvovio.emdt.utils.CommentUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.PASData;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.ReferralsPatientDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.referrals.service.ReferralsPatientService;
import com.ralvovio.referrals.util.EmdtUtil;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.InputValidationUtil;
import com.ralvovio.util.NhsNumberUtils;
import com.ralvovio.util.ReferralsToPdfUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * The DTO stays in the session until onSubmit calls status.setComplete(); a request that needs it
 * when the session no longer holds it raises HttpSessionRequiredException, handled by
 * handleException below.
 */
@SessionAttributes("referralPatientDto")
@Controller
public class ReferralsPatientController {
	
	private static final Logger log = LoggerFactory.getLogger(ReferralsPatientController.class);
	
	@Autowired
	private CommentsService commentsService;
		
	@Autowired
    private ReferralsPatientService referralsPatientService;
	
	@Autowired
	private PatientService patientService;
	
	@Autowired
	private UserService userService;
	
	@Autowired
	private ReferralsPatientValidator validator;
	
	@Autowired
	private PathologyFeedsLookUpService pathologyFeedsLookUpService;
	
	/**
	 * Used only by the PAS lookup; when its isEnabled() is false, no lookup is attempted at all.
	 */
	@Autowired
	private HL7PASDataService hl7PasDataService;
	
	/**
	 * Consulted after a patient is resolved in the GET handler and in the SEARCH action; a false
	 * answer aborts the request with AccessDeniedException.
	 */
	@Autowired
	private AccessControlService accessControlService;
	
	/**
	 * Formats the date of birth written into the DTO as text after a PAS lookup, e.g. 1 March 1970
	 * becomes "01/03/1970".
	 */
	public static final SynchronizedDateFormat sdf = new SynchronizedDateFormat("dd/MM/yyyy");
	
	
	/**
	 * Recovers from a missing session DTO by redirecting to the same URL, query string included,
	 * with a fresh empty DTO as a flash attribute, so the repeated request finds one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request,
			final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("referralPatientDto", new ReferralsPatientDTO());
		return "redirect:"+redirectUrl;
	}
	
	
	/**
	 * Supplies an empty DTO whenever the session holds none, so the handlers below never receive
	 * null for this attribute.
	 */
	@ModelAttribute("referralPatientDto")
	public ReferralsPatientDTO createReferralPatientDto() {
		return new ReferralsPatientDTO();
	}	
	
    /**
     * When prgRedirect is false the DTO is rebuilt from the request; when true, the DTO arrived
     * via onSubmit's redirect and only the flag is cleared, so the saved state is shown as is.
     * Both branches put the clinician list on the request before returning the view name.
     */
    @RequestMapping(value= {"/emdt/referralsPatient.form", "/referrals/referralsPatient.form"}, method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request,
				 @ModelAttribute("referralPatientDto") ReferralsPatientDTO referralPatientDto)  throws Exception { 
                
        log.debug("Entered formBackingObject of ReferralsPatientController");
        
		// Either role is enough; the check reads the WebApp held in the session under "webapp" and
		// runs before any state is touched.
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT", "ROLE_REFERRAL")) {
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
        
        
        HttpSession session = request.getSession();
        // Used below without a null check, so the session must already hold an EMDTApplication
        // under "emdt".
        EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
        
        
        if(!referralPatientDto.isPrgRedirect()){
        	
        	// Each fresh load resets the screen labels and discards any stored consultation note
        	// form.
        	setScreenValues(session);
        	Patient patient;
        	
        	String action = request.getParameter("action");
        	// The lookup path keeps the session DTO, so values the user typed before pressing
        	// lookup survive; every other request starts from a new DTO.
        	if (StringUtils.isNotEmpty(action) && action.equals("patientlookup")) {

        		log.debug("PAS lookup action");
        		String selectedClinician = request.getParameter("selectedClinician");

        		// Find the patient based on hospital number, update from PAS (by setting on DTO)
        		patient = setPatientByPASLookup(request, referralPatientDto);

        		//if PAS lookup failed need to clear the dto
        		if (patient == null){
        			// A failed, empty or disabled lookup clears the PAS marker and data, so
        			// results from an earlier lookup are not shown for this patient.
        			referralPatientDto.setPasPatient(false);
        			referralPatientDto.setpASData(null);
        		}

        		//Keep Note of Selected clinician 
        		if (StringUtils.isNotEmpty(selectedClinician)){
        			referralPatientDto.setSelectedClinician(selectedClinician);
        		}
        	} else { 
        		// Replacing the DTO discards the session copy's contents; the new object is put
        		// back into the model at the end of this branch.
        		referralPatientDto = new ReferralsPatientDTO();

        		if (StringUtils.isNotEmpty(request.getParameter("errorMsg"))){
        			request.setAttribute("errorMsg", request.getParameter("errorMsg"));
        		}
        		// Needed when first adding a patient--otherwise of course there's a patient
        		if(StringUtils.isNotEmpty(request.getParameter("addnew")) &&
        				request.getParameter("addnew").equals("true")){
        			// addnew=true clears the current patient, care spell and pathway so the form
        			// opens blank.
        			emdt.setPatient(null);
        			emdt.setCurrentCareSpell(null);
        			session.removeAttribute("currentPathway");
        		}
        		patient = emdt.getPatient();
        		// Precedence: a patientId parameter, else the GUID of the session's current
        		// patient, else an nhsNumber parameter. Example: no patientId but emdt holds a
        		// patient, so that patient is reloaded by its GUID.
        		String patientGuid = getPatientIdIfPatientExists(patient, request);
        		if(StringUtils.isNotEmpty(patientGuid)){
        			log.debug("Selecting patient using request GUID " + patientGuid);
        			patient = patientService.getPatientByGuid(patientGuid);
        			if(patient == null){
        				// The patient stays null, so the null branch below also clears the
        				// session's patient and care spell.
        				request.setAttribute("errorMsg", "Patient not found");
        			}
        		} else if (request.getParameter("nhsNumber")!=null){
        			patient = patientService.searchByNhsNumber(request.getParameter("nhsNumber"));
        		}
        	}

        	// A resolved pathway id is also remembered in the session, so later requests without
        	// the parameter reuse it.
        	ReferralsDefinition referralsDefinition  = setReferralsDefinitionToDto(request,referralPatientDto,session);

        	if(referralsDefinition!=null){

        		referralPatientDto.setReferralsDefinition(referralsDefinition);
        		// onSubmit reads "currentPathway" back to set the care spell's referrals
        		// definition before saving.
        		session.setAttribute("currentPathway", referralsDefinition);
        	}

        	if (patient != null) {
					
				if(! accessControlService.patientAccess(emdt.getCurrentUser(), patient)){
					throw new AccessDeniedException("Privilege violation: user does not have access to patient.");
				}

        		// Finds the patient's care spell for this pathway; with no pathway resolved the
        		// argument is null.
        		CareSpell currentCareSpell = patient.getCarespellByPathway(referralsDefinition);
				boolean isNewCareSpell = (currentCareSpell == null);

        		// A new care spell gets the pathway's speciality as primary site, and its referral
        		// details depend on the isReferral parameter.
        		if(isNewCareSpell ){
        			currentCareSpell = new CareSpell();
        			if (referralsDefinition != null) {
        				currentCareSpell.setPrimarySite(referralsDefinition.getSpeciality());
        			}

        			//Keeping track of Selected clinician option
        			String selectedClinician = request.getParameter("selectedClinician");
        			if (StringUtils.isNotEmpty(selectedClinician)){
        				referralPatientDto.setSelectedClinician(selectedClinician);
        			}

        			String isReferral = request.getParameter("isReferral");
        			// isReferral=true starts an incomplete referral from the current user; any
        			// other value leaves no referral details and sets the pathway on the care
        			// spell instead.
        			if (StringUtils.isNotEmpty(isReferral) && isReferral.equals("true")){
        				ReferralDetails referralDetails = new ReferralDetails();
        				referralDetails.setReferredFromUser(emdt.getCurrentUser());
        				referralDetails.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
        				currentCareSpell.setReferralDetails(referralDetails);
        				currentCareSpell.setReferralDetails(referralDetails);
        			}
					else
					{
						currentCareSpell.setReferralDetails(null);
						currentCareSpell.setReferralsDefinition(referralsDefinition);
					}
        		}
        		// Loads the patient and the chosen care spell into the DTO that the form displays.
        		referralsPatientService.setAllPatientData(referralPatientDto, patient, currentCareSpell);
				
        		// Save only when the care spell already exists; a new one stays transient.
				if (!isNewCareSpell) {
					// An existing care spell is saved on every load with the DTO's data and the
					// current user; a new one is saved only by a later SAVE action.
					referralsPatientService.savePatientDetails(referralPatientDto, emdt.getCurrentUser());
        		}
        		emdt.setPatient(patient);
        		emdt.setCurrentCareSpell(currentCareSpell);
        		// Getting comments list 

        		List<CommentDTO> lCommentDTOList = this.commentsService.getAllCommentsBasedOnPatientId(referralPatientDto.getReferralPatient().getId());
        		request.setAttribute("commentList", lCommentDTOList);
        		EmdtUtil.getPrevAndNextPatientId(request, session, patient);
        	} else {
        		log.debug("patient is null");
        		emdt.setPatient(null);
        		emdt.setCurrentCareSpell(null);
        	}
        	
        	log.debug("Exiting formBackingObject of ReferralsPatientController");
            
            // Putting the rebuilt DTO in the model makes it the one the view renders and the
            // session keeps, replacing the incoming object.
            modelMap.put("referralPatientDto", referralPatientDto);
        }
        else{
        	// Clearing the flag means a later GET, such as a browser refresh, rebuilds the DTO
        	// from the request again.
        	referralPatientDto.setPrgRedirect(false);
        }
        // Runs in both branches and reads the DTO's current care spell, so that care spell is
        // expected to be set by now.
        getPrimaryClinicians(request, referralPatientDto, emdt);   
       	return "referralsPatient";
    }

	/**
	 * Builds the clinician map through WebApp from the care spell's referrals definition and the
	 * session's current patient, and publishes it as request attribute "clinicians"; every path
	 * that renders the form view calls this first.
	 */
	private void getPrimaryClinicians(HttpServletRequest request,
			ReferralsPatientDTO referralPatientDto, EMDTApplication emdt) {
		WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		Map<String, String> cliniciansMap = webapp.getPatientDetailsCliniciansMap(referralPatientDto.getCurrentCareSpell().getReferralsDefinition(), emdt.getPatient());
		request.setAttribute("clinicians", cliniciansMap);
	}
	
	/**
	 * Input passes a request-parameter check and then the validator; a failure redisplays the form
	 * with no redirect. Next, referral details may be attached. Then actionRequired picks SAVE or
	 * SEARCH, and any other value skips both. Paths that finish continue to comments, email and a
	 * redirect.
	 */
	@RequestMapping(value= {"/emdt/referralsPatient.form", "/referrals/referralsPatient.form"}, method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("referralPatientDto") final ReferralsPatientDTO referralPatientDto, 
															   BindingResult errors,
															   HttpServletRequest request,
                                                               SessionStatus status,                                                                                                                                                               
															   final RedirectAttributes redirectAttributes) 
			    throws Exception {
		log.debug("inside onSubmit of ReferralsPatientController....");        
        // The redirect target is computed up front from the incoming request.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);		        
				
        HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        WebApp webapp = (WebApp)session.getAttribute("webapp");
		
        // A true result from isValidRequest is treated here as invalid input.
        boolean invalidInput = InputValidationUtil.isValidRequest(request, errors,referralPatientDto.getParamsNamesToReplace());
		if (invalidInput) {
			getPrimaryClinicians(request, referralPatientDto, app);
			return "referralsPatient";
		}
        	        
		validator.validate(referralPatientDto, errors);
        if (errors.hasErrors()) {   
        	getPrimaryClinicians(request, referralPatientDto, app);
        	return "referralsPatient";
        }
        
        Patient referralPatient  = referralPatientDto.getReferralPatient();

        redirectAttributes.addFlashAttribute("errorMsg","");
		// Pathway stored by the GET handler; it can be null if none was chosen then.
		ReferralsDefinition referralsDefinition = (ReferralsDefinition)session.getAttribute("currentPathway");  
		referralPatientDto.getCurrentCareSpell().setReferralsDefinition(referralsDefinition);
 		String successMsg = ""; 
 		log.debug("action required is : " + referralPatientDto.getActionRequired());
		// referringHospital and referralMethod go through Integer.parseInt, so a missing or
		// non-numeric value throws NumberFormatException. The method value fills both mode and
		// method.
		if ("true".equals(request.getParameter("addReferralDetails"))) {
            ReferralDetails referralDetails = new ReferralDetails();
            String referringHospitalId = request.getParameter("referringHospital");
            referralDetails.setReferringFromHospitalId(Integer.parseInt(referringHospitalId));
			String referralMethod = request.getParameter("referralMethod");
            referralDetails.setReferralMode(Integer.parseInt(referralMethod));
            referralDetails.setReferralMethod(Integer.parseInt(referralMethod));
            String referringSpecialistUser = request.getParameter("referringSpecialistUser");
            boolean referringSpecialistUserDone=false;
            String referredFromUser = request.getParameter("referredFromUser");
            boolean referredFromDone=false;
            String referredToUser = request.getParameter("referredToUser");
            boolean referredToUserDone=false;
            
            // One pass over all users, matched by username. The first match for each role wins,
            // and the loop stops once all three are found. Two roles naming the same username both
            // get that user; a name matching no user leaves that field unset.
            for(User user: webapp.getUsers()){
            	if(user.getUsername().equals(referringSpecialistUser) && !referringSpecialistUserDone){
            		referralDetails.setReferringSpecialistUser(user);
            		referringSpecialistUserDone = true;
            	}
            	if(user.getUsername().equals(referredFromUser) && !referredFromDone){
                	referralDetails.setReferredFromUser(user);
                	referredFromDone = true;
                }
            	if(user.getUsername().equals(referredToUser) && !referredToUserDone){
                	referralDetails.setReferredToUser(user);
                	referredToUserDone = true;
                }
            	if(referringSpecialistUserDone && referredFromDone && referredToUserDone){
            		break;
            	}
             }            
            referralDetails.setReferralDate(new Date());
            referralDetails.setReferralStatus(ReferralsUtil.STATUS_INCOMPLETE);
            referralDetails.setReferralsDefinition(referralsDefinition);
		    // Replaces any referral details the care spell already had.
		    referralPatientDto.getCurrentCareSpell().setReferralDetails(referralDetails);
		    
		    String referredAction = "Referral Added"; 
			// The audit text combines the patient's name, NHS number and the label ReferralsUtil
			// gives for the numeric referral method.
			String refMsg = "Referral Details Added for Patient  Name: "+ referralPatient.getFullName()+ ", NHS Number: " + referralPatient.getNhsNumber() + " using Referral Mode " + ReferralsUtil.getReferralMode(Integer.parseInt(referralMethod));	
			//AUDIT			
			Auditor.logAuditRecords(webapp.getCurrentUser().getId(), referralPatient.getId(), referredAction, refMsg, "REFERRALS", null);	
		}        
		if("SAVE".equals(referralPatientDto.getActionRequired())){
			log.info("Save patient.  ID=" + referralPatientDto.getReferralPatient().getId());
			log.debug("CareSpell Id : " + referralPatientDto.getCurrentCareSpell().getId()); 
			
			String referMode = (String) session.getAttribute("referMode");   	                         
	        boolean checkValidation=false;
	        // True means a duplicate NHS or hospital number was found and errors were recorded;
	        // the form is redisplayed and nothing is saved.
	        checkValidation = checkIfExistingPatientWithSameIdentifier(referralPatientDto, webapp, referMode,errors );									
			if(checkValidation){
				// status1 follows the last care spell that has referral details: "true" only if
				// that one is completed. Example: [completed, incomplete] gives "false", and
				// [incomplete, completed] gives "true"; spells without referral details are
				// ignored.
				if(referralPatient.getNhsNumber()!= null){
					String status1="false";
					Patient patient = patientService.searchByNhsNumber(referralPatient.getNhsNumber());
					List<CareSpell> careSpells = patient != null ? patient.getCareSpells() : null;
					if(careSpells!=null && careSpells.size()>0){
						for(CareSpell careSpell:careSpells){
							if(careSpell.getReferralDetails()!=null){
								if(careSpell.getReferralDetails().getReferralStatus().intValue()==ReferralsUtil.STATUS_COMPLETED.intValue()){
									status1= "true";						
								}else{
									status1 = "false";
								}
							}
						}
					}
					redirectAttributes.addFlashAttribute("status", status1);
					redirectAttributes.addFlashAttribute("nhsNumber", referralPatient.getNhsNumber());
				}		
				getPrimaryClinicians(request, referralPatientDto, app);
				return "referralsPatient"; 
			}
			// Turns the typed date-of-birth text into a date before the save.
			referralPatientDto.changeStrToDate(referralPatientDto.getStrDateOfBirth());
        
			// The overseas flag is stored on the patient as the text "Yes" or "No".
			if(referralPatientDto.isOverseasOrPrivate()){
				referralPatient.setOverseasVisitor("Yes");
        	}else{
        		referralPatient.setOverseasVisitor("No");
        	}
            
            log.info("Save Patient ID : " +  referralPatientDto.getReferralPatient().getId() );
            referralsPatientService.savePatientDetails(referralPatientDto, app.getCurrentUser());
            // If fetch of pathology forms caused exception, just warn and continue               
            try {
            	log.debug("Pathology updates check..");
                pathologyFeedsLookUpService.updatePathologyForms(
                    referralPatientDto.getReferralPatient(),
                    app.getCurrentUser(),
                    app.getCurrentCareSpell(),
                    app.getCurrentMeeting(),
                    app.getFormDomain());                                                                        
            } catch (Exception e1) {
                log.warn("Unable to fetch pathology feeds: " + e1);
                redirectAttributes.addFlashAttribute("errorMsg","There was a technical problem refreshing pathology results for this patient.  " + 
                		"Warning: This may result in the pathology information presented being out of date.");
            }
            
            try {
                // Export works on the object returned by Patient.copy. If the last care spell's
                // referral is incomplete, it is removed from that object's list. Example: 3 spells
                // with the last incomplete are exported with 2; a single incomplete spell means
                // nothing is exported.
                if(app.isAutoExportEnabled()){ 
                	log.debug("Auto export start..");              		
                	Patient tempPatient =Patient.copy(referralPatient);
                	boolean isincomplete=false;
                    int csSize=tempPatient.getCareSpells().size();
                    if(csSize>0){
                    	CareSpell cs =tempPatient.getCareSpells().get(csSize-1);
                    	if(cs.getReferralDetails()!=null && cs.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)){
	                    	// Don't want to the export the carespell to export service if status of the Referral is 'incomplete'
	                    	tempPatient.getCareSpells().remove(cs);
	                    	if(csSize==1){
	                    		isincomplete =true;
	                    	}	
                    	}
                    }
	            	if(!isincomplete){
	            		export(tempPatient,request);	
	            		
	            	}                    
                }                
            } catch (ExportException e) {
                // An export failure redisplays the form, skipping the archive, session update and
                // redirect; the patient was already saved above.
                errors.rejectValue("errors", "export-error");
                log.debug("export-error ");
                return "referralsPatient";    
            }
            
            // Final copies let the anonymous thread below capture the values current at save time.
            final CareSpell archiveCareSpell = referralPatientDto.getCurrentCareSpell();
            final Patient archivePatient = referralPatientDto.getReferralPatient();
            final User archiveUser = app.getCurrentUser();
            final String archiveSessionId = session.getId();
            // Each save starts a new thread for the PDF archive so the response does not wait for
            // it; any failure there is only logged.
            new Thread("ArchivePDFThread") { 
   			 public void run() { 	  
   				try {  		    			
   						ReferralsToPdfUtils.archivePatientDetails(archiveCareSpell, archivePatient, archiveUser, "referrals", archiveSessionId);
   				} catch (IOException ioe) {
   					log.warn("IOException Occurred While Converting to PDF.", ioe );
   				} catch (Exception e) {
   					log.warn("Exception Occurred While Converting to PDF.", e);
   				}     		    		
   			 }
   			}.start();
   			// The session's app now points at the saved patient and care spell, which the email
   			// step below reads.
   			app.setPatient(referralPatientDto.getReferralPatient());
   			app.setCurrentCareSpell(referralPatientDto.getCurrentCareSpell());
			session.setAttribute("emdt", app);
            successMsg = "Patient " + referralPatient.getFullName()+" saved successfully." ;
            redirectAttributes.addFlashAttribute("successMsg", successMsg);
            
        }
		else if("SEARCH".equals(referralPatientDto.getActionRequired())){
			String nhsNumber = referralPatientDto.getReferralPatient().getNhsNumber();
			log.debug("nhsNumber is : " +nhsNumber) ;
			Patient patient= patientService.searchByNhsNumber(nhsNumber);
			if (patient == null || patient.getId() == null) { 
				errors.rejectValue("errors", "errors.nhsnumber.doesnotexists", "Patient with this NHS number does not exist.");
	        	return "referralsPatient";	        	
	        }
			if(! accessControlService.patientAccess(app.getCurrentUser(), patient)){
				throw new AccessDeniedException("Privilege violation: user does not have access to patient.");
			}
			// "REREFERRAL" stays in the session and is read as referMode by a later SAVE.
			session.setAttribute("referMode","REREFERRAL");	        
	        referralPatientDto.setReferralPatient(patient);
	        app.setPatient(patient);
	        app.setCurrentCareSpell(null);
	        referralsPatientService.setAllPatientData(referralPatientDto,patient,null);
	        referralPatientDto.setReferralPatient(patient);
	        // Starts a fresh care spell whose primary site comes from the speciality of the first
	        // existing care spell's pathway, so that care spell must have a referrals definition.
	        referralPatientDto.setCurrentCareSpell(new CareSpell());
	        if (patient.getCareSpells() != null && !patient.getCareSpells().isEmpty()) {
	        	referralPatientDto.getCurrentCareSpell().setPrimarySite(patient.getCareSpells().get(0).getReferralsDefinition().getSpeciality());
	        }
	        session.setAttribute("emdt", app);            
		}		
		// Notify user if NHS number not valid but allow saving
		boolean isValidNhsNumber = true;
		if (StringUtils.isNotEmpty(referralPatient.getNhsNumber())) {
			isValidNhsNumber = NhsNumberUtils.validNhsNumber(referralPatient.getNhsNumber());
		}
		if (!isValidNhsNumber) {
			log.debug("NHS number not valid for " + referralPatient);
			redirectAttributes.addFlashAttribute("errorMsg", "Warning- NHS number is not valid.");
		}
		String lComments = referralPatientDto.getComments();
		String clinician = request.getParameter("clinicianList");
		 // A comment is stored only when non-blank, tagged "PatientForm" against the patient's id,
		 // along with the clinician chosen in the clinicianList parameter.
		 if(lComments != null && lComments.trim().length() > 0) {   
			CommentDTO lCommentDTO = CommentUtils.getCommentDto(app.getCurrentUser(),null,null,lComments, "PatientForm", referralPatientDto.getReferralPatient().getId(), null, null, clinician);
			this.commentsService.addComments(lCommentDTO,app.getCurrentUser(),null);
		 }
		 //Send Email notification
		 Patient lPatient = null;
		 User lUser = null;
		 // The email uses the session's patient and user as updated by SAVE or SEARCH above.
		 if(app != null) {
			 lPatient = app.getPatient();
			 lUser = app.getCurrentUser();
		 }
		 	
		List<User> commentNotificationUserList = CommentUtils.getCommentNotificationUser(clinician, userService);
		// The email is sent on every submit that reaches this point, whether or not a comment was
		// added.
		commentsService.sendCommentsEmail(lPatient, lUser, app.getCurrentCareSpell(), 0, "Patient Details", true, commentNotificationUserList);			
		List<CommentDTO> lCommentDTOList = this.commentsService.getAllCommentsBasedOnPatientId(referralPatientDto.getReferralPatient().getId());
		redirectAttributes.addFlashAttribute("commentList" ,lCommentDTOList);
		// Ends the session copy of the DTO; the flash attribute with prgRedirect true carries it
		// into the GET after the redirect, which then shows it without rebuilding.
		status.setComplete();                       
		log.debug("Exiting onsubmit.....");
		referralPatientDto.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("referralPatientDto",referralPatientDto);
        return "redirect:"+redirectUrl;
	}
	
	/**
	 * Sets the labels the view reads from the session for this screen.
	 */
	private void setScreenValues(HttpSession session) {
		
		session.setAttribute("parentScreen", "ReferAPatient");
		session.setAttribute("mainLabelVal", "Refer a patient");
		
		// Discard any saved consultation note form
		session.removeAttribute("consultationNoteForm");		
	}
	/**
	 * The referralDefId request parameter overrides the one in the session and is parsed with
	 * Integer.parseInt, so a non-numeric value throws. The chosen id is written back to the
	 * session. Example: "12" in the request stores 12, and a later request without it reuses 12.
	 * Returns null when neither source holds an id.
	 */
	private ReferralsDefinition setReferralsDefinitionToDto(HttpServletRequest request, ReferralsPatientDTO referralPatientDto,HttpSession session) {
		
		ReferralsDefinition referralsDefinition = null;
		if(request.getParameter("referralDefId")!=null || session.getAttribute("referralDefId")!=null){
			Integer referralDefId = null;
			if(request.getParameter("referralDefId")!=null){		
				referralDefId = Integer.parseInt(request.getParameter("referralDefId"));	
			}else{
				referralDefId = (Integer)session.getAttribute("referralDefId");
			}
			if(referralDefId!=null){
				session.setAttribute("referralDefId", referralDefId);
				referralsDefinition = referralsPatientService.setReferralsDefinition(referralPatientDto,referralDefId);
			}
		}
		
		return referralsDefinition;
	}
	
	/**
	 * Writes the hospNumber parameter onto the DTO's patient and queries PAS with it, using only
	 * the first result. A local patient with the same hospital number is preferred over the DTO's
	 * patient, and the PAS data is copied onto whichever is used. Returns null when PAS is
	 * disabled, finds nothing, or any exception occurs, setting a message on the request in the
	 * last two cases.
	 */
	private Patient setPatientByPASLookup(HttpServletRequest request, ReferralsPatientDTO referralPatientDto) {
		String hospNumber = request.getParameter("hospNumber");
		referralPatientDto.getReferralPatient().setHospitalNumber(hospNumber);
		Patient patient = referralPatientDto.getReferralPatient();
		
		// Run the PAS lookup 
		
		try {
			// A disabled PAS returns null without setting any message.
			if (!hl7PasDataService.isEnabled()) return null;
			PASData pd = null;
			
			long startTime = System.currentTimeMillis();
			List<PASData> listPASData = hl7PasDataService.findPASData(patient.getHospitalNumber());
			long endTime = System.currentTimeMillis();
			log.info(String.format("PAS lookup took %d ms", (endTime - startTime)));
			
			// A null first entry counts the same as no result.
			if (listPASData != null && !listPASData.isEmpty() && listPASData.get(0) != null) {
				pd = listPASData.get(0);
			}
			
			if (pd != null) {
				// Prefer the local patient with the same hospital number, if one exists
				Patient localPatient = patientService.getPatientByHospitalNo(patient.getHospitalNumber());
				
				if (localPatient != null) {
					patient = localPatient;
				}
				// PAS values overwrite the fields of the chosen patient before it becomes the
				// DTO's referral patient.
				patient.copyDataFrom(pd);
				referralPatientDto.setReferralPatient(patient);
				referralPatientDto.setStrDateOfBirth(sdf.format(patient.getDateOfBirth()));

				referralPatientDto.setPasPatient(true);
				referralPatientDto.setpASData(pd);
				String successMsg = "Patient " + patient.getFullName() + " updated from PAS.";
				request.setAttribute("successMsg", successMsg);
				log.info(successMsg);
			} else {
				String errorMsg = "Patient hospital number '" + hospNumber + "' was not found in PAS lookup.";
				request.setAttribute("errorMsg", errorMsg);
				log.info(errorMsg);
				patient = null;
			}
		} catch (PASAccessException e) {
			request.setAttribute("errorMsg", "The PAS system may be unavailable. Please try again later.");
			log.error("PAS connectivity failure for hospital number '" + hospNumber + "': " + e.getMessage()
					+ (e.getCause() != null ? " Cause: " + e.getCause().getMessage() : ""), e);
			patient = null;
		} catch (Exception e) {
			request.setAttribute("errorMsg", "Unable to obtain patient details from PAS.");
			log.error("Problem reading from PAS for hospital number '" + hospNumber + "': " + e.getMessage()
					+ (e.getCause() != null ? " Cause: " + e.getCause().getMessage() : ""), e);
			patient = null;
		}
		return patient;
	}

	
	/**
	 * Builds a PatientExportService from the session app's properties for each call; an
	 * ExportException from saveOrUpdate propagates to onSubmit's catch.
	 */
	private void export(Patient patient, HttpServletRequest request) {
		HttpSession session = request.getSession();
		EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
		
		EDMTExportService<Patient> exportService 
			= new PatientExportService(emdt.getProperties());
        exportService.saveOrUpdate(patient);
	}
	
	/**
	 * Returns true when the NHS number or the hospital number already exists. Both checks always
	 * run, so both errors can be recorded together. The NHS number is checked before and after
	 * formatting, so either spelling is caught, and the DTO keeps the formatted number for the
	 * save that follows.
	 */
	private boolean checkIfExistingPatientWithSameIdentifier(ReferralsPatientDTO referralsPatientDTO, WebApp webapp, String referMode, BindingResult errors ) {
		
		boolean checkError = false;
		
        //	check if patient with this NHSNumber exists
        boolean isNhsNumExists = patientService.checkIfNhsNumberExists(referralsPatientDTO.getReferralPatient());
        
    	//Removing Space from NHS-Number if any 
        referralsPatientDTO.getReferralPatient().setNhsNumber(NhsNumberUtils.formatNHSNumber(referralsPatientDTO.getReferralPatient().getNhsNumber()));
		isNhsNumExists = isNhsNumExists || patientService.checkIfNhsNumberExists(referralsPatientDTO.getReferralPatient());
		if(isNhsNumExists){
        	errors.rejectValue("errors", "errors.nhsnumber.alreadyexists", "Patient with this NHS number already exists."); 
			checkError =true;
		}
		
		boolean isHospitalNumExists = patientService.checkIfHospitalNumberExists(referralsPatientDTO.getReferralPatient());
		if(isHospitalNumExists ){	    		
    		// Fills the message placeholder so the duplicate-patient text names the field.
    		Object[] args = new String[1];
    		args[0] = "Hospital Number";
        	errors.rejectValue("errors", "EditPatientDetailsAction.duplicate-patient", args, "Patient with this Hospital Number already exists."); 
        	checkError = true;	        	
		}
		return checkError;
	}
	
	/**
	 * A patientId parameter wins; otherwise the given patient's GUID is used. Returns null when
	 * neither exists, and an empty parameter with no patient is returned as it is.
	 */
	private String getPatientIdIfPatientExists(Patient patient,HttpServletRequest request) {
		String patientId = request.getParameter("patientId");
		if(StringUtils.isEmpty(patientId) && patient != null) {
			patientId = patient.getGuid();
		}
		return patientId;
	}
	
}
