/*
 * Builds the home page for users granted ROLE_EMDT. On request it clears the selected patient, and
 * on every visit it removes leftover navigation attributes from the session. It then fills the
 * model with the counts shown on the home widgets. Future MDT meetings are counted for the current
 * user. Draft, action-taken and referrals-in counts come from a single national query for the
 * recipients derived from the webapp. The number of patients with the response-sent status comes
 * from the patient search service.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.ManagementHomeService;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller for the emdt/emdtHome view...
 * 
 */

@Controller
public class EmdtHomeController
{
    /**
     * Meeting Service
     */
    @Autowired
    private MeetingService meetingService;

    /**
     * ManagementHomeService
     */
    @Autowired
    private ManagementHomeService managementHomeService;

    /**
     * Patient Search Service
     */
    @Autowired
    private PatientSearchService patientSearchService;

    @RequestMapping(value = "/emdt/emdtHome.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception
    {
        // The webapp session attribute must already be set, and the user must hold ROLE_EMDT.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT"))
        {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }

        HttpSession session = request.getSession();

        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        final WebApp webapp = (WebApp) session.getAttribute("webapp");
        // Whether patient information is read-only, as set in the properties file
        boolean isPatientInfoReadonly = Boolean.parseBoolean(WebApp.properties.getProperty("emdt.patientInfo.readonly",
                "false"));
        // Kept in the session rather than only in the model, so it stays available beyond this one
        // view.
        session.setAttribute("isPatientInfoReadonly", isPatientInfoReadonly);

        String action = request.getParameter("action");
        // clearPatient resets the patient, the care spell and the current pathway together. Any
        // other action value, or none, leaves them as they are.
        if (StringUtils.isNotEmpty(action) && action.equals("clearPatient"))
        {
            app.setPatient(null);
            app.setCurrentCareSpell(null);
            session.removeAttribute("currentPathway");
        }
        // These three attributes are removed on every visit, whatever the action.
        session.removeAttribute("parentScreen");
        session.removeAttribute("displayList");
        session.removeAttribute("mainLabelVal");

        // Counts future meetings for the current user's patients. The second argument is passed as
        // null.
        int meetingListSize = meetingService.getFutureMeetingsMyPatientCount(app.getCurrentUser().getId(), null);
        modelMap.put("plannedMDTMeetingSize", meetingListSize);

        // National counts shown on the widgets
        String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);

        // The map is read by key below, and a key it does not hold puts null into the model.
        Map<String, Integer> countArray = managementHomeService.getPrimaryClinicianNationalPatientCount(toUsers,
                webapp.getCurrentUser(), webapp.isCoordinator());

        modelMap.put("draftCount", countArray.get("draftCount"));
        // The model key is spelled actiontakenCount while the map key is actionTakenCount, so the
        // view must use the model spelling.
        modelMap.put("actiontakenCount", countArray.get("actionTakenCount"));
        // count of patients with 'Response Sent' status
        int unacknowlegedPatientNo = getUnacknowlegedPatientNo(session);
        modelMap.put("unacknowlegedPatientNo", unacknowlegedPatientNo);

        modelMap.put("referralsInCount", countArray.get("referralsInCount"));

        return "/emdt/emdtHome";
    }

    /**
     * Gets the count of patients with 'Response Sent' status
     * @param session
     * @return int
     */
    private int getUnacknowlegedPatientNo(HttpSession session)
    {
        // Lists patients sent by the users from constructFromUsersArray with status response sent,
        // and returns only the size of that list.
        WebApp webapp = (WebApp) session.getAttribute("webapp");

        // This one-element status array is passed in two argument positions of listPatients.
        Integer[] status = { ReferralsUtil.STATUS_RESPONSE_SENT };

        String[] fromUsers = UsersByRolesUtil.constructFromUsersArray(webapp);

        List<RefarralPatientsResultsDto> responseSentPatients = patientSearchService.listPatients(fromUsers, null,
                status, null, null, null, null, null, status, false, -1, true);

        return responseSentPatients.size();
    }

}
