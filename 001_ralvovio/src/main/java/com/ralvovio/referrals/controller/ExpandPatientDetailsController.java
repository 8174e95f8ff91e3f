/*
 * Returns as JSON the search-result details for one patient, chosen by the guid in "patientId".
 * The patient is loaded, access is checked, and then the patient is stored on the session's
 * EMDTApplication. A care spell is chosen next, either the one named by "csId" or a default. It is
 * stored as well, and the patient, care spell and form domain are handed to PatientSearchService,
 * which builds the returned map.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ExpandPatientDetailsController
{
    @Autowired
    private PatientSearchService patientSearchService;

    @Autowired
    private PatientService patientService;
    
    @Autowired
    private AccessControlService accessControlService;

    @RequestMapping(value = "/referrals/expandPatientDetails.form", method = RequestMethod.GET, produces = "application/json")
    protected @ResponseBody Map<String, Object> formBackingObject(HttpServletRequest request)
            throws Exception
    {
        EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");

        String patientId = request.getParameter("patientId");

        Patient currentPatient = patientService.getPatientByGuid(patientId);
		// The access check runs before emdt.setPatient, so a refused patient is never placed on
		// the session.
		if (!accessControlService.patientAccess(emdt.getCurrentUser(),
				currentPatient)) {
			throw new AccessDeniedException(
					"Privilege violation: user does not have access to patient");
		}
        emdt.setPatient(currentPatient);

        CareSpell currentCareSpell = null;

        // When "csId" is present, only a care spell with that id is chosen. A non-numeric value
        // makes parseInt throw NumberFormatException, and an id that matches none falls through to
        // the default choice below.
        if (request.getParameter("csId") != null)
        {
            int csId = Integer.parseInt(request.getParameter("csId"));

            for (CareSpell careSpell : currentPatient.getCareSpells())
            {
                if (careSpell.getId().intValue() == csId)
                {
                    currentCareSpell = careSpell;
                    break;
                }
            }
        }

        // select the first non-incomplete care spell
        if (currentCareSpell == null)
        {
            // With several spells, the first one that has referral details and a status other than
            // incomplete is taken, and currentCareSpell stays null if none qualifies. A single
            // spell is taken whatever its status.
            if (currentPatient.getCareSpells().size() > 1)
            {
                for (CareSpell careSpell : currentPatient.getCareSpells())
                {
                    if (careSpell.getReferralDetails() != null && careSpell.getReferralDetails()
                            .getReferralStatus().intValue() != ReferralsUtil.STATUS_INCOMPLETE.intValue())
                    {
                        currentCareSpell = careSpell;
                        break;
                    }
                }

            }
            else if (currentPatient.getCareSpells().size() == 1)
            {
                currentCareSpell = currentPatient.getCareSpells().get(0);
            }
        }

        // Stored even when it is null, which replaces any care spell left from an earlier patient.
        emdt.setCurrentCareSpell(currentCareSpell);

        // The form domain from the session application is passed along with the chosen patient and
        // care spell to build the response map.
        Map<String, Object> model = patientSearchService.getPatientRecordInSearchResult(
                currentPatient, currentCareSpell, emdt.getFormDomain());

        return model;
    }
}
