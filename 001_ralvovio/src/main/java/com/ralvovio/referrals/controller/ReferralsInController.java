/*
 * Drives the referrals-in screen for both the referrals path and the national MDT path; the
 * request URI decides which view and which filters apply. A GET builds a default list of referred
 * patients for the current user, unless a flashed DTO marked as a redirect is being shown. A POST
 * validates the search form, runs a search or a reset, then stores the DTO in the session and as a
 * flash attribute and redirects back (post-redirect-get). The handlers share the session
 * attributes patientSearchDtoInSession and displayList; pagination reuses the saved DTO without
 * searching again.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.nationalMeeting.services.NMDMService;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.referrals.validator.PatientSearchValidator;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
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
 * Keeps the form DTO in the HTTP session between requests under the same name as the model
 * attribute.
 */
@SessionAttributes("patientSearchDto")
@Controller 
public class ReferralsInController {
    private static final Logger log = LoggerFactory.getLogger(ReferralsInController.class);
    
    @Autowired
    private PatientSearchService patientSearchService ;
    @Autowired
    private HospitalsService hospitalsService;
    @Autowired
    private UserService userService;
    @Autowired
    private NMDMService nMDMService; 

    @Autowired
    private PatientSearchValidator validator;
    
    @ExceptionHandler(HttpSessionRequiredException.class)
     public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
      
        // Redirects back to the same URL, query string included, and flashes a blank DTO so the
        // repeated request has a form object to bind to.
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("patientSearchDto",new PatientSearchDTO());
        return "redirect:" + redirectUrl;
   }

    @ModelAttribute("patientSearchDto")
    public PatientSearchDTO setupForm() {
        return new PatientSearchDTO();
    }
    
    /**
     * This method retrieves the values on the loading screen.
     *
     * @param request the http servlet request for the screen
     * @return the view name
     * @throws Exception the exception
     */
    @RequestMapping(value={ "/referrals/referralsIn.form", "/nationalMDT/referralsIn.form"}, method = { RequestMethod.GET }
        ) 
    protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request,
            @ModelAttribute("patientSearchDto")PatientSearchDTO dto) throws Exception {
        // The privilege check below casts the "webapp" session attribute and needs any one of the
        // three roles; without one it throws AccessDeniedException before any data is read.
        log.debug("Entered formbacking object of ReferralsInController ");  
        // Privilege check.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MANAGEMENT", "ROLE_NMDT_COORD", "ROLE_NMDM_SUBMITTER"))
            throw new AccessDeniedException("Privilege violation");
        
       
        // The URI is checked once here; the result selects both the returned view and the NMDM
        // filtering rules below.
        boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI().toString());
        
        
        // onSubmit sets prgRedirect before redirecting, so a flagged DTO is the search result just
        // flashed. That DTO is shown as it is, and the else branch clears the flag so a later
        // plain GET rebuilds the list.
        if(!dto.isPrgRedirect()) {
            dto = new PatientSearchDTO();
            
            // Getting Session from HttpSession
            HttpSession session = request.getSession();
            session.setAttribute("parentpage", "referralsIn");
            
            String action = request.getParameter("action");
             
           
            
            if(action != null && "paginationAction".equalsIgnoreCase(action)) {
                // Pagination redisplays the DTO saved by the last GET or POST without searching
                // again; if nothing was saved, the model gets null.
                dto = (PatientSearchDTO)session.getAttribute("patientSearchDtoInSession");
                modelMap.put("patientSearchDto",dto);
                return getView(isFromNmdm);
            } 
            
            
            setScreenValues(session);
            
            WebApp webapp = (WebApp) session.getAttribute("webapp");
            User currentUser = webapp.getCurrentUser();
                
                
            // By default only referred patients are listed. The hospital stays -1 unless the NMDM
            // branch below sets the user's own hospital.
            Integer referralStatus[] = new Integer[]{ ReferralsUtil.STATUS_REFERRED };
            Integer referringHospital = -1;
            
            String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
            
            // For NMDM, coordinators see referrals to all users; other users see their own
            // referrals from their hospital, including patients already added to a meeting.
            
            String[] referredFrom = null;
           
            if(isFromNmdm) {
                
                if(webapp.isCoordinator()) {
                
                    // A null toUsers drops the recipient list that was built from the user's
                    // roles.
                    toUsers = null;
                
                } else {
                    referringHospital = currentUser.getHospital().getId();
                    referredFrom = new String[]{ currentUser.getUsername() };
                    referralStatus = ArrayUtils.append(referralStatus, ReferralsUtil.STATUS_ADDED_TO_MEETING);
                }
            }
            
            // All patient-detail criteria are null, so only the sender, recipient, status and
            // hospital filters narrow this default list.
            List<RefarralPatientsResultsDto> referrals = patientSearchService.listPatients(referredFrom, toUsers, referralStatus, 
                    null, null, null, null, null, null, true,referringHospital,isFromNmdm);
            List<String> displayList = new ArrayList<String>();
            // displayList is replaced only when there are results; with none, any list from an
            // earlier request stays in the session.
            if (referrals != null && referrals.size() > 0){
                for(RefarralPatientsResultsDto referralsPatientDTO : referrals){
                    displayList.add(referralsPatientDTO.getPatient_guid());
                }
                session.setAttribute("displayList", displayList);
            }
            if(isFromNmdm) {
                // Called on every NMDM load with both the referrals and their patient GUIDs,
                // before the DTO is built.
                nMDMService.setMeetingDate(referrals, displayList);
                 
            }
            dto = new PatientSearchDTO();
            // The DTO is rebuilt here, so the list, the count (its size, or 0 when null or empty)
            // and the default filters (status referred, from All, to the current user) match the
            // default query above.
            dto.setHospitalsList(hospitalsService.getAllHospitals());
            dto.setReferralsPatient(referrals);
            
            if (referrals != null && referrals.size() > 0){
                dto.setSearchResultCount(referrals.size());
            }
            else{
                dto.setSearchResultCount(0);
            }
            
            dto.setReferralStatus("" + ReferralsUtil.STATUS_REFERRED);
            dto.setReferredFrom("All");
            dto.setReferredTo(currentUser.getUsername());
            
            // Saved for the pagination branch above to reuse.
            session.setAttribute("patientSearchDtoInSession", dto);
            
            log.debug("Exiting formbacking object of ReferralsInController ");
            
            modelMap.put("patientSearchDto",dto);
            
        } else {
            dto.setPrgRedirect(false);
        }
        
        return getView(isFromNmdm);
    }

    private String getView(boolean isFromNmdm) {
        if(isFromNmdm) {
            return  "/nationalMDT/nationalMDTreferralsIn";
        } 
        return "/referrals/referralsIn" ;
        
    }

    @RequestMapping(value={"/referrals/referralsIn.form","/nationalMDT/referralsIn.form" }, method = { RequestMethod.POST })
    protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto,BindingResult errors,HttpServletRequest request,
            final RedirectAttributes redirectAttributes) throws Exception {
        
        // The redirect target is worked out from the request before validation, and is used only
        // when the submit succeeds.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
       
        log.debug("Entered onSubmit of ReferralsInController ");

        boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI().toString());
        
        validator.validate(dto, errors);
        
        // On validation errors the view is rendered directly instead of redirecting, so the
        // binding errors reach the page.
        if(errors.hasErrors())
            return getView(isFromNmdm) ;
        
        //Getting session
        HttpSession session = request.getSession();
        
        //If the action required is SEARCH then the follwing method is executed
        if("SEARCH".equalsIgnoreCase(dto.getActionRequired())) {
            List<RefarralPatientsResultsDto> referrals = searchPatient(dto,request);
            // The list is stored even when it is null, and the count is set to 0 in that case.
            dto.setReferralsPatient(referrals);
                
            if (referrals != null && referrals.size() > 0) {
                dto.setSearchResultCount(referrals.size());
                List<String> displayList = new ArrayList<String>();
                for (RefarralPatientsResultsDto referralsPatientDTO : referrals){
                    displayList.add(referralsPatientDTO.getPatient_guid());
                }
                session.setAttribute("displayList", displayList);
                if (isFromNmdm) {
                    nMDMService.setMeetingDate(referrals, displayList);
                }
                 
                                
            } else {
                dto.setSearchResultCount(0);                    
            }
        } else if ("RESET".equalsIgnoreCase(dto.getActionRequired())) {
            // Reset redirects to the matching form path and skips the session save and flash
            // below, so the GET builds the default list.
            if(isFromNmdm) {
                return "redirect:" + "../nationalMDT/referralsIn.form" ;
            }
            return "redirect:" + "../referrals/referralsIn.form" ;
        }
     
        // Actions other than SEARCH and RESET also reach this point; they save and redirect the
        // DTO without running a new search.
        session.setAttribute("patientSearchDtoInSession",dto);
        log.debug("Exiting onSubmit of ReferralsInController ");
        // Marks the flashed DTO so the GET after the redirect shows it instead of rebuilding the
        // default list.
        dto.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientSearchDto", dto);
        return "redirect:" + redirectUrl ;
        
    }

    /**
     * Turns the form fields into arguments for listPatients. The NMDM path, the user scope and the
     * general case each choose the senders, recipients, user IDs, statuses and hospital
     * differently. Returns an empty list without querying when a named sender does not exist.
     */
    protected List<RefarralPatientsResultsDto> searchPatient(PatientSearchDTO dto,HttpServletRequest request) {
        log.debug("Entered searchPatient of ReferralsInController ");
        boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI().toString());
        HttpSession session = request.getSession();
        WebApp webapp = (WebApp) session.getAttribute("webapp");
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        String nhsNumber = dto.getNhsNumber();
        String hospNumber = dto.getHospitalNumber();
        String name = dto.getName();
        Date dob = dto.getValidatedDate();
        // The validated date of birth is read and then cleared from the DTO, so it is not carried
        // into the session copy.
        dto.setValidatedDate(null);
        String primarySite = dto.getPrimarySite();
        
        // Only name, NHS number and date of birth are checked. When all three are empty, name
        // becomes "%", even if a hospital number or primary site was entered.
        if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null) {
            name = "%";
        }
        
        String referredFrom = dto.getReferredFrom();
        String referredTo = dto.getReferredTo();
        Integer status = ReferralsUtil.STATUS_REFERRED;
        Integer referralStatus[] = new Integer[]{ status };
        
        User currentUser = app.getCurrentUser();
        
        List<User> managementClinicians = webapp.getAllManagementClinicians();
        
        Integer referringHospital = -1;
        String toUsers[] = null;
        String fromUsers[] = null;
        Integer userId[] = null;
        List<RefarralPatientsResultsDto> referrals = null;
        if (isFromNmdm) {
            // For coordinators this sender filter is kept and toUsers stays null.
            if(!"All".equals(referredFrom)) {
                fromUsers = new String[]{ referredFrom };
            }
           
            if(!webapp.isCoordinator()) {
                // For non-coordinators the sender list ends up as only their own username whatever
                // was chosen. Recipients come from their roles, and meeting-added referrals are
                // included.
                referringHospital = currentUser.getHospital().getId();
                if("All".equals(referredFrom)) {
                    fromUsers = new String[]{ currentUser.getUsername() };
                }
                
                fromUsers = new String[]{ currentUser.getUsername() };
                toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
                referralStatus = ArrayUtils.append(referralStatus, ReferralsUtil.STATUS_ADDED_TO_MEETING);
            }
        }else  if ("user".equals(dto.getScope())) {
            // User scope filters by the current user's ID, and by recipients that are the user's
            // own username or "Any".
            userId = new Integer[]{ app.getCurrentUser().getId() }; 
            toUsers = new String[]{ currentUser.getUsername(), "Any" };
        } else {
            if (!"All".equals(referredFrom)) {
                fromUsers = new String[]{ referredFrom };
                
                // An unknown username gives an empty result at once, without calling the patient
                // search.
                User fromUser = userService.getUserByUsername(referredFrom);
                if (fromUser == null) {
                    return new ArrayList<RefarralPatientsResultsDto>();
                }
                Integer userid = fromUser.getId();
                userId = new Integer[]{ userid };
            }
            
            if ("All".equals(referredTo)) {
                // One extra slot holds "Any" after every management clinician; clinicians a and b
                // give [a, b, "Any"].
                toUsers = new String[managementClinicians.size() +1];
                int i = 0;
                for (User user : managementClinicians) {
                    toUsers[i] = user.getUsername();
                    i++;
                }
                toUsers[i] = "Any";
            } else {
                toUsers = new String[]{ referredTo, "Any" };
            } 
        }
        referrals = patientSearchService.listPatients(fromUsers, toUsers, referralStatus, 
            name, nhsNumber, hospNumber, dob, primarySite ,userId,true ,referringHospital , isFromNmdm ); 
        
        log.debug("Exiting searchPatient of ReferralsInController ");
        
        return referrals;
    }
    
    /**
     * This methos is used to set screen values .
     *
     * @param session request session
     */
    protected void setScreenValues(HttpSession session){

        // Clears any consultation note form left in the session and records this screen as the
        // parent. It is called only on a non-pagination GET that rebuilds the list.
        session.removeAttribute("consultationNoteForm");
        session.setAttribute("parentScreen", "ReferralsIn");
    }

}
