/*
 * Serves the completed-referrals screen: a GET lists referrals in completed status addressed to
 * the current user's recipients, limited to the user's own hospital unless that hospital is the
 * central hub, and a POST validates the search form, runs a filtered search and redirects back to
 * the page. The form object is kept in the session under "patientSearchDto", and a copy goes to
 * "patientSearchDtoInSession" so pagination can redisplay it. The patient guids of the latest
 * non-empty results are stored as "displayList". The POST sets a prgRedirect flag on the flashed
 * form so the following GET shows it unchanged instead of rebuilding the default list.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.PatientSearchDTO;
import com.ralvovio.referrals.dto.RefarralPatientsResultsDto;
import com.ralvovio.referrals.service.PatientSearchService;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.referrals.util.UsersByRolesUtil;
import com.ralvovio.referrals.validator.PatientSearchValidator;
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
 * Keeping the form in the session means a handler that needs it but finds none raises
 * HttpSessionRequiredException, which handleException answers.
 */
@Controller
@SessionAttributes("patientSearchDto")
public class CompletedController
{
    private static final Logger log = LoggerFactory.getLogger(CompletedController.class);

    @Autowired
    private PatientSearchService patientSearchService;

    @Autowired
    private HospitalsService hospitalsService;

    @Autowired
    private UserService userService;

    @Autowired
    private PatientSearchValidator validator;

    /**
     * Exception handler for http session required accessed by bookmarks or outside saved page
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes)
    {
        // The redirect keeps the query string so the user returns to the same request, and the
        // fresh form flashed under the session attribute's name lets the retried request find one.
        String redirectUrl = RequestUtils
                .getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
        return "redirect:" + redirectUrl;
    }
    
    /**
     * Supplies an empty form when neither the session nor a flash attribute already holds one.
     */
    @ModelAttribute("patientSearchDto")
    public PatientSearchDTO setupForm()
    {
        return new PatientSearchDTO();
    }

    /**
     * The role check runs before anything else and throws AccessDeniedException unless the user
     * holds at least one of the three referral roles. When the form arrives with prgRedirect set
     * after a POST, the flashed results are shown and the flag is cleared, so a later plain GET
     * rebuilds the default list.
     */
    @RequestMapping(value = "/referrals/completed.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("patientSearchDto") PatientSearchDTO dto) throws Exception
    {
        log.debug("Entered formbacking object of CompletedController ");

        // Casts the "webapp" session attribute, so this handler needs it to have been set earlier
        // in the session.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_REFERRAL",
                "ROLE_RECEIVE_REFERRAL", "ROLE_MANAGEMENT"))
        {
            throw new AccessDeniedException("Privilege violation");
        }

        if (!dto.isPrgRedirect())
        {
            dto = new PatientSearchDTO();

            HttpSession session = request.getSession();
            session.setAttribute("parentpage", "completed");

            // A pagination request skips the query and shows the last form stored in the session,
            // so paging moves through the same result list.
            String action = request.getParameter("action");
            if (action != null && "paginationAction".equalsIgnoreCase(action))
            {
                dto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
                modelMap.put("patientSearchDto", dto);
                return "/referrals/completed";
            }

            setScreenValues(session);

            WebApp webapp = (WebApp) session.getAttribute("webapp");
            User toUser = webapp.getCurrentUser();
            // The default list filters on completed status only.
            Integer[] referralStatus = new Integer[]
            { ReferralsUtil.STATUS_COMPLETED };

            String[] toUsers = UsersByRolesUtil.constructToUsersArray(webapp);
            
            // Stays -1 for central-hub users. Any other user is limited to referrals from their
            // own hospital's id.
            Integer referringHospital = -1;
            
            if (!toUser.getHospital().isCentralHub())
            {
                referringHospital = toUser.getHospital().getId() ;
                dto.setHospital(toUser.getHospital().getId());
            }
            
            // The nulls leave the sender, name, NHS number, date of birth, site and user-id
            // filters unset.
            List<RefarralPatientsResultsDto> listCompletedPatients = patientSearchService.listPatients(
                    null, toUsers, referralStatus, null, null, null, null,
                    null, null, false, referringHospital, false);

            // The display list is replaced only when there are results, so an empty result leaves
            // the previous "displayList" in the session.
            if (listCompletedPatients != null && listCompletedPatients.size() > 0)
            {
                List<String> displayList = new ArrayList<String>();
                for (RefarralPatientsResultsDto referralsPatientDTO : listCompletedPatients)
                {
                    displayList.add(referralsPatientDTO.getPatient_guid());
                }
                session.setAttribute("displayList", displayList);
            }
            dto.setHospitalsList(hospitalsService.getAllHospitals());
            dto.setReferralsPatient(listCompletedPatients);
            // For example, three completed referrals give a count of 3, and a null or empty list
            // gives 0.
            if (listCompletedPatients != null && listCompletedPatients.size() > 0)
            {
                dto.setSearchResultCount(listCompletedPatients.size());
            }
            else
            {
                dto.setSearchResultCount(0);
            }
            // These defaults make the search form show completed status, any sender and the
            // current user as recipient.
            dto.setReferralStatus("" + ReferralsUtil.STATUS_COMPLETED);
            dto.setReferredFrom("All");
            dto.setReferredTo(toUser.getUsername());

            // Saved here so a later pagination request can reuse this form without searching
            // again.
            session.setAttribute("patientSearchDtoInSession", dto);

            log.debug("Exiting formbacking object of CompletedController ");

            modelMap.put("patientSearchDto", dto);
        }
        else
        {
            // The form lives in the session, so clearing the flag makes the next GET without a
            // POST rebuild the default list.
            dto.setPrgRedirect(false);
        }
        return "/referrals/completed";
    }

    /**
     * Searches or resets, then redirects so a browser refresh repeats a GET rather than the POST.
     */
    @RequestMapping(value = "/referrals/completed.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO dto,
            BindingResult errors, HttpServletRequest request,
            final RedirectAttributes redirectAttributes) throws Exception
    {    
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        log.debug("Entered onSubmit of CompletedController ");

        // apply manual validation
        validator.validate(dto, errors);
        // On validation errors the view is rendered directly, without a redirect, so the errors
        // stay bound to the page.
        if (errors.hasErrors())
        {
            return "/referrals/completed";
        }

        HttpSession session = request.getSession();
        // A request parameter can trigger a search even when the form's own action field says
        // otherwise.
        if ("SEARCH".equalsIgnoreCase(request.getParameter("action")))
        {
            // a SEARCH request parameter is treated like a SEARCH action on the form
            dto.setActionRequired("SEARCH");
        }

        if ("SEARCH".equalsIgnoreCase(dto.getActionRequired()))
        {
            List<RefarralPatientsResultsDto> resultPatients = searchPatient(dto, request);
            dto.setReferralsPatient(resultPatients);

            if (resultPatients != null && resultPatients.size() > 0)
            {
                dto.setSearchResultCount(resultPatients.size());

                List<String> displayList = new ArrayList<String>();
                for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients)
                {
                    displayList.add(referralsPatientDTO.getPatient_guid());
                }
                session.setAttribute("displayList", displayList);
            }
            else
            {
                dto.setSearchResultCount(0);
            }
        }
        else if ("RESET".equalsIgnoreCase(dto.getActionRequired()))
        {
            // Reset redirects without setting prgRedirect or flashing the form, so the GET falls
            // through to its default-list branch.
            return "redirect:../referrals/completed.form";
        }

        // Any action other than SEARCH or RESET still stores and redirects the form unchanged.
        session.setAttribute("patientSearchDtoInSession", dto);

        log.debug("Exiting onSubmit of CompletedController ");
        // The flag tells the GET after the redirect to show this form and its results as they are.
        dto.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientSearchDto", dto);

        return "redirect:" + redirectUrl;
    }

    /**
     * Turns the form fields into the filter arguments of listPatients, with the status always
     * fixed to completed.
     */
    private List<RefarralPatientsResultsDto> searchPatient(PatientSearchDTO dto,
            HttpServletRequest request)
    {
        log.debug("Entered searchPatient of CompltedController ");

        HttpSession session = request.getSession();
        WebApp webapp = (WebApp) session.getAttribute("webapp");

        String nhsNumber = dto.getNhsNumber();
        String name = dto.getName();
        Date dob = dto.getValidatedDate();
        // The validated date is read and then cleared on the form, so it does not carry over to
        // the redisplayed form.
        dto.setValidatedDate(null);
        String primarySite = dto.getPrimarySite();

        // When no name, NHS number or date of birth is given, "%" is passed as the name instead of
        // an empty value.
        if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && dob == null)
        {
            name = "%";
        }
        Integer status = ReferralsUtil.STATUS_COMPLETED;
        Integer[] referralStatus = new Integer[]
        { status };
        List<RefarralPatientsResultsDto> referrals = null;
        // The hospital chosen on the form applies only to central-hub users. For everyone else it
        // is replaced by their own hospital's id.
        Integer referringHospital = dto.getHospital();
        User currentUser = webapp.getCurrentUser();
        if (!currentUser.getHospital().isCentralHub())
        {
            referringHospital = currentUser.getHospital().getId();
        }
        List<User> managementClinicians = webapp.getAllManagementClinicians();
        String[] fromUsers = null;
        String[] toUsers = null;
        Integer[] userIds = null;
        String referredFrom = dto.getReferredFrom();
        // "All" leaves both the sender names and the user ids null. Any other value sends that one
        // username together with the id of the first user returned for it.
        if (!"All".equals(referredFrom))
        {
            fromUsers = new String[]
            { referredFrom };
            User fromUser = userService.getUserByUsername(referredFrom);
            if (fromUser == null)
            {
                return new ArrayList<RefarralPatientsResultsDto>();
            }
            Integer userId = fromUser.getId();
            userIds = new Integer[]
            { userId };
        }
        String referredTo = dto.getReferredTo();
        // "All" expands to every management clinician's username, so two clinicians give a
        // two-element array. Any other value searches for that single recipient.
        if ("All".equals(referredTo))
        {
            toUsers = new String[managementClinicians.size()];
            int i = 0;
            for (User user : managementClinicians)
            {
                toUsers[i] = user.getUsername();
                i++;
            }
        }
        else
        {
            toUsers = new String[]
            { referredTo };
        }
        referrals = patientSearchService.listPatients(fromUsers, toUsers, referralStatus, name,
                nhsNumber, null, dob, primarySite,
                userIds, false, referringHospital, false);

        log.debug("Exiting searchPatient of CompletedController ");

        return referrals;
    }

    /**
     * Removes any consultationNoteForm left in the session and records Completed as the parent
     * screen.
     */
    private void setScreenValues(HttpSession session)
    {
        session.removeAttribute("consultationNoteForm");
        session.setAttribute("parentScreen", "Completed");
    }
}
