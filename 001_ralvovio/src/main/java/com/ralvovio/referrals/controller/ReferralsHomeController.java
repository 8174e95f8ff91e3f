/*
 * Prepares the referrals home screen for users holding ROLE_REFERRAL. It clears the selected
 * patient and care spell on the session's "emdt" object. It then stores four values in session
 * attributes: the central hub hospital, the unread inbox count, the draft referral count and the
 * response-sent count. Finally it removes screen state left behind by other referral pages. Both
 * referral counts come from the patient search service, filtered by a single status, and are taken
 * as the size of the returned list.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.Messaging.service.InboxMessagesService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ReferralsHomeController {
    
    @Autowired
    private HospitalsService hospitalsService;
    @Autowired
    private InboxMessagesService inboxMessagesService;
    @Autowired
    private PatientSearchService patientSearchService ;
   
    /**
     * Method is used for Displaying the screen load values
     * @param modelMap
     * @param request
     * @return the view name
     * @throws Exception
     */

    @RequestMapping(value = "/referrals/referralsHome.form", method = { RequestMethod.GET } )
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        
        // Privilege check.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_REFERRAL"))
            throw new AccessDeniedException("Privilege violation");
        // Every value computed below goes into this session, so later pages read it from session
        // attributes rather than from the model.
        HttpSession session = request.getSession();

        // Getting EMDT Application
        EMDTApplication emdt = (EMDTApplication)session.getAttribute("emdt"); 
        // Getting Central Hub Hospital
        Hospitals centralHubHospital = hospitalsService.getCentralHubHospital();        
        // Looked up and stored again on every home page load, replacing any earlier value.
        session.setAttribute("centralHubHospital", centralHubHospital);
        
        // Clearing the patient and care spell stops the next screen from inheriting a patient
        // selected earlier. The same object is then stored back under "emdt".
        emdt.setPatient(null);
        emdt.setCurrentCareSpell(null);
        session.setAttribute("emdt", emdt);
        
     // Unread Inbox Messages Size
       int inboxMessagesSize = inboxMessagesService.getUnreadInboxMessagesCountByUser(emdt.getCurrentUser().getId());
       // The unread count is keyed by the current user's id from the "emdt" object.
       session.setAttribute("inboxMessagesSize", inboxMessagesSize);
       
     // Getting draft Referrals count
       int draftReferralsCount = getDraftReferralsCount(session);
       session.setAttribute("draftReferralsCount", draftReferralsCount);
       // Getting unacknowledged patient count
       session.setAttribute("unacknowlegedPatientNo", getUnacknowlegedPatientNo(session));
       // These attributes hold state from other referral screens; ReferralsInController, for
       // example, sets parentScreen and displayList. Removing them here resets that state each
       // time the user returns home.
       session.removeAttribute("parentScreen");
       session.removeAttribute("mainLabelVal");
       session.removeAttribute("referralPatientDto");
       session.removeAttribute("referMode");
       session.removeAttribute("displayList");
       
       return "referralsHome";
    }
    
    
    /**
     * Counts referrals in STATUS_RESPONSE_SENT with no user filters. It passes -1 as the hospital
     * id, the same value ReferralsInController uses when it does not restrict to one hospital.
     */
    private int getUnacknowlegedPatientNo(HttpSession session) {
        Integer[] status = { ReferralsUtil.STATUS_RESPONSE_SENT };
        String[] fromUsers = null;
        Integer referringHospital = -1;
        List<RefarralPatientsResultsDto> responseSentPatients = patientSearchService
                .listPatients(fromUsers, null, status, null, null, null, null, null, null, false, referringHospital,
                        false);
        return responseSentPatients.size();
    }
    
    
    /**
     * Counts STATUS_INCOMPLETE referrals for the hospital of the current user. That user is taken
     * from the "webapp" session attribute, not from "emdt". The whole result list is loaded only
     * to take its size.
     */
    private int getDraftReferralsCount(HttpSession session) {
        Integer[] status = { ReferralsUtil.STATUS_INCOMPLETE };
        String[] fromUsers = null;
        WebApp webapp = (WebApp) session.getAttribute("webapp");
        Integer sourceHospitalId = webapp.getCurrentUser().getHospital().getId();
        List<RefarralPatientsResultsDto> draftPatients = patientSearchService
                .listPatients(fromUsers, null, status, null, null, null, null, null, null, false, sourceHospitalId, false);
        return draftPatients.size();
    }

}
