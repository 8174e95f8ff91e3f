/*
 * Serves the find-existing-patient page on both the referrals and national meeting URLs, and picks
 * the view from whether the request URI belongs to the national meeting path. A GET does one of
 * three things: it shows the DTO that a post-redirect-get flash delivered, it replays the search
 * held in the session for pagination, or it builds a fresh form. On the referrals path, a fresh
 * form comes with a default search scoped by the user's roles. A POST validates the form, runs the
 * filtered search, stores the results and the patient guid list in the session, and redirects back
 * with the DTO as a flash attribute. That DTO is flagged as a redirect, so the next GET shows it
 * unchanged. Both search methods turn roles into referred-from and referred-to username arrays
 * before calling the patient search service.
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
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.SupportingStaffService;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * Controller for displaying Find exising patients page. The page allows
 * searching of existing patients across the entire discussed with
 * EMDT(Referrals/(ReferralsList?) and National Meeting)
 * 
 */
@SessionAttributes(value = { "patientSearchDto" })
@Controller
public class FindExistingPatientController {

  private static final Logger log = LoggerFactory.getLogger(FindExistingPatientController.class);

  /**
   * Service for patient search specific actions.
   */
  @Autowired
  private PatientSearchService patientSearchService;

  /**
   * Service for patient Hospital specific actions.
   */
  @Autowired
  private HospitalsService hospitalsService;


  // Used only by getSeniorStaffsList, to find the senior staff usernames linked to a supporting
  // staff user.
  @Autowired
  private SupportingStaffService supportingStaffService;

  // Used by searchPatient to turn the selected referred-from user id into a username.
  @Autowired
  private UserService userService;

  // Tells from the request URI whether the national meeting path is in use, and fills meeting
  // dates into national meeting search results.
  @Autowired
  private NMDMService nMDMService;

  /**
   * Validator for the patient search form.
   */
  @Autowired
  private PatientSearchValidator validator;

  /**
   * Exception resolver used for catching session exceptions and redirects the to
   * the respective screen.
   * 
   * @param request The request.
   * @param redirectAttributes The flash attributes.
   * @return The redirected url String.
   */
  @ExceptionHandler(HttpSessionRequiredException.class)
  public String handleException(final HttpServletRequest request, final RedirectAttributes redirectAttributes) {
    // The redirect targets the same URL, query parameters included, so the user lands back on the
    // page they asked for.
    String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
    // Provide a fresh search form for the redirected request.
    redirectAttributes.addFlashAttribute("patientSearchDto", new PatientSearchDTO());
    return "redirect:" + redirectUrl;
  }

  /**
   * Sets backing object for patient search dto - patientSearchDto
   * 
   * @return PatientSearchDTO object
   */
  @ModelAttribute("patientSearchDto")
  public PatientSearchDTO setupForm() {
    // Spring only uses this empty DTO when neither a flash attribute nor the session already
    // supplies patientSearchDto.
    return new PatientSearchDTO();
  }

  /**
   * Sets backing object for patient search dto - patientSearchDto
   * 
   * @param modelMap The model map.
   * @param request The request
   * @param patientSearchDto The patient search dto.
   * @return The view name.
   * @throws Exception The exception.
   */
  @RequestMapping(value = { "/referrals/findExistingPatient.form", "/nationalMDT/findExistingPatient.form" },
      method = RequestMethod.GET)
  protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
      @ModelAttribute("patientSearchDto") PatientSearchDTO patientSearchDto) throws Exception {
    log.debug("Entered formbacking object of FindExistingController");
    // Access needs any one of the three roles on the session's WebApp; otherwise
    // AccessDeniedException is thrown before any state is touched.
    WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
    if (!webapp.isAnyRoleGranted("ROLE_REFERRAL", "ROLE_MANAGEMENT", "ROLE_NMDT_COORD")) {
      throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
    }
    // The URI decides both whether a default search runs and which view is returned.
    boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI());
    // prgRedirect is true only when this GET follows onSubmit's redirect, whose flash DTO already
    // holds the results; the else branch just clears the flag so a later plain GET rebuilds the
    // form.
    if (!patientSearchDto.isPrgRedirect()) {
      patientSearchDto = new PatientSearchDTO();
      HttpSession session = request.getSession();
      // Marks this page as the parent in the session for pages reached from the results.
      session.setAttribute("parentpage", "findExistingPatient");
      String action = request.getParameter("action");
      // Pagination replays the DTO saved by the last search or form build, so filters and results
      // survive without a new query.
      if ("paginationAction".equalsIgnoreCase(action)) {
        patientSearchDto = (PatientSearchDTO) session.getAttribute("patientSearchDtoInSession");
        modelMap.put("patientSearchDto", patientSearchDto);
        return getView(isFromNmdm);
      }
      setScreenValues(session);
      webapp = (WebApp) session.getAttribute("webapp");
      patientSearchDto = new PatientSearchDTO();
      // Only the referrals path searches on load; the national meeting path starts with no results
      // until the user submits.
      if (!isFromNmdm) {
        // All filters are null, so the service gets only the role-derived user arrays, the default
        // statuses and the hospital restriction.
        List<RefarralPatientsResultsDto> listExistingPatients = searchExisitngPatients(request, webapp, null, null, null,
            null, null, null);
        // setting the guids to the session for pagination
        if (listExistingPatients != null && listExistingPatients.size() > 0) {
          // The guids follow result order and back pagination through the session's displayList.
          List<String> displayList = new ArrayList<>();
          for (RefarralPatientsResultsDto referralsPatientDTO : listExistingPatients) {
            displayList.add(referralsPatientDTO.getPatient_guid());
          }
          session.setAttribute("displayList", displayList);
        }
        patientSearchDto.setReferralsPatient(listExistingPatients);
        // The count is the size of the returned list; the service's separate total is stored in
        // the session by searchExisitngPatients.
        if (listExistingPatients != null && listExistingPatients.size() > 0) {
          patientSearchDto.setSearchResultCount(listExistingPatients.size());
        } else {
          patientSearchDto.setSearchResultCount(0);
        }
      }

      // Users outside the central hub get their own hospital preselected; central hub users leave
      // it unset.
      if (!webapp.isCentralHubHospital()) {
        patientSearchDto.setHospital(webapp.getCurrentUser().getHospital().getId());
      }
      patientSearchDto.setHospitalsList(hospitalsService.getAllHospitals());
      // "All" is the value searchPatient reads to apply the default statuses and the role-based
      // user lists.
      patientSearchDto.setReferralStatus("All");

      // Management and referrals roles both default the user filters to "All"; other roles, such
      // as coordinator only, leave them unset.
      if (webapp.isRoleManagement()) {
        patientSearchDto.setReferredTo("All");
        patientSearchDto.setReferredFrom("All");
      } else if (webapp.isRoleReferrals()) {
        patientSearchDto.setReferredTo("All");
        patientSearchDto.setReferredFrom("All");
      }

      // Saved so a later paginationAction GET can show this same DTO.
      session.setAttribute("patientSearchDtoInSession", patientSearchDto);
      log.debug("Exiting formbacking object of FindExistingPatientController ");

      modelMap.put("patientSearchDto", patientSearchDto);
    } else {
      patientSearchDto.setPrgRedirect(false);
    }
    return getView(isFromNmdm);
  }

  // Both URL mappings share this controller; only the JSP differs.
  private String getView(boolean isFromNmdm) {
    if (isFromNmdm) {
      return "/nationalMDT/nationalMDTFindExistingPatient";
    } else {
      return "/referrals/findExistingPatient";
    }
  }

  /**
   * Searches exisitng patients (all statuses) statuses excluding non-ready status
   * (requires review)
   * 
   * @param request The request.
   * @param webapp The WebApp object.
   * @param name The patient name.
   * @param nhsNumber The NHS number.
   * @param hsopitalNumber the hospital number.
   * @param dob The date of birth.
   * @param primarySite The primary site.
   * @param usersId The users id array.
   * @return List<RefarralPatientsResultsDto> The List of RevarralsPatients.
   */
  protected List<RefarralPatientsResultsDto> searchExisitngPatients(HttpServletRequest request, WebApp webapp,
      String name, String nhsNumber, String hsopitalNumber, Date dob, String primarySite, Integer[] usersId) {

    // The default search covers these four statuses only; referrals in any other status are left
    // out.
    Integer[] referralStatus = { ReferralsUtil.STATUS_REFERRED, ReferralsUtil.STATUS_RESPONSE_SENT,
        ReferralsUtil.STATUS_COMPLETED, ReferralsUtil.STATUS_ADDED_TO_MEETING };
    String[] fromUsers = null;
    String[] toUsers = null;
    // The role branches below are tested in order, so the first match wins: a user who is both
    // supporting staff and referrals gets the supporting staff lists.
    boolean isManagementAndAccessToAll = false;
    boolean isReferralsAndAccessToAll = false;
    boolean isCurrentUserSuppStaff = false;
    boolean isRoleManagement = false;
    boolean isCoord = false;

    isManagementAndAccessToAll = webapp.isManagementAndAccessToAllPatients();
    isReferralsAndAccessToAll = webapp.isReferralAndAccessToAllPatients();
    isCurrentUserSuppStaff = webapp.isRoleSupportingStaff();
    isRoleManagement = webapp.isRoleManagement();
    isCoord = webapp.isCoordinator();

    String currentUserName = webapp.getCurrentUser().getUsername();

    // Checking the role of user and setting the referredFrom & ReferredTo users
    // accordingly.
    if (isManagementAndAccessToAll) {
      // Management with access to all patients searches referrals from any user in
      // webapp.getUsers() to users of the current hospital, with the to-list built by
      // getUserWithAny.
      List<User> usersinWholeHospital = webapp.getUsers();
      fromUsers = UsersByRolesUtil.getUserWithoutAny(usersinWholeHospital);
      List<User> usersByCurrentHosp = webapp.getUsersByHospital();
      toUsers = UsersByRolesUtil.getUserWithAny(usersByCurrentHosp);
    } else if (isCurrentUserSuppStaff) {
      List<User> usersByHospital = webapp.getUsers();
      fromUsers = UsersByRolesUtil.getUserWithoutAny(usersByHospital);
      // Supporting staff search referrals sent to their senior staff, to themselves, or to "Any";
      // with two senior staff the array is [senior1, senior2, currentUser, "Any"], length 4.
      String[] usernames = getSeniorStaffsList(webapp.getCurrentUser());
      toUsers = new String[usernames.length + 2];
      int j = 0;
      for (String username : usernames) {
        toUsers[j] = username;
        j++;
      }
      toUsers[j] = currentUserName;
      toUsers[j + 1] = "Any";
    } else if (isReferralsAndAccessToAll) {
      List<User> usersByHospital = webapp.getUsersByHospital();
      // Referrals users with access to all patients search referrals from their hospital's users
      // to management clinicians.
      fromUsers = UsersByRolesUtil.getUserWithoutAny(usersByHospital);
      List<User> managementClinicians = webapp.getAllManagementClinicians();
      toUsers = UsersByRolesUtil.getUserWithAny(managementClinicians);
    } else if (isRoleManagement) {
      List<User> usersByHospital = webapp.getUsers();
      fromUsers = UsersByRolesUtil.getUserWithoutAny(usersByHospital);
      // Plain management users see referrals sent to them or to "Any", from anyone in
      // webapp.getUsers().
      toUsers = new String[] { currentUserName, "Any" };
    } else if (webapp.isRoleReferrals()) {
      List<User> managementClinicians = webapp.getAllManagementClinicians();
      toUsers = UsersByRolesUtil.getUserWithAny(managementClinicians);
      // Plain referrals users see only their own referrals, to any management clinician.
      fromUsers = new String[] { currentUserName };
    } else if (isCoord) {
      // Coordinators have no referred-from restriction and see referrals sent to them or to "Any".
      fromUsers = null;
      toUsers = new String[] { currentUserName, "Any" };
    }

    Map<Object, Object> existingPatientsDetails = null;
    List<RefarralPatientsResultsDto> listExistingPatients = null;
    // -1 is passed for central hub users; anyone else is limited to their own hospital id.
    // searchPatient takes the hospital from the form instead.
    Integer referringHospital = -1;

    if (!webapp.getCurrentUser().getHospital().isCentralHub()) {
      referringHospital = webapp.getCurrentUser().getHospital().getId();
    }

    // The last argument tells the service whether the national meeting path is being searched.
    existingPatientsDetails = patientSearchService.listExistingPatientsWithLimit(fromUsers, toUsers, referralStatus,
        name, nhsNumber, hsopitalNumber, dob, primarySite, usersId, referringHospital,
        nMDMService.isFromNmdm(request.getRequestURI()));
    if (existingPatientsDetails != null) {
      // The service's map carries the page under "existingPatientList" and the total under
      // "existingPatientListSize"; if the map is null, null is returned and the session total is
      // left as it was.
      listExistingPatients = (List<RefarralPatientsResultsDto>) existingPatientsDetails.get("existingPatientList");
      request.getSession().setAttribute("totalExistingPatientSize", existingPatientsDetails.get("existingPatientListSize"));
    }
    return listExistingPatients;
  }

  /**
   * On submission of the patient search form, validates and handles actions
   * 
   * @param patientSearchDto patientSearch dto
   * @param request The http servelet request.
   * @param errors The BindingResult.
   * @param redirectAttributes The redirect attributes.
   * @return String The redirect url.
   * @throws Exception The exception.
   */
  @RequestMapping(value = { "/referrals/findExistingPatient.form", "/nationalMDT/findExistingPatient.form" },
      method = RequestMethod.POST)
  protected String onSubmit(@ModelAttribute("patientSearchDto") final PatientSearchDTO patientSearchDto,
      HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
    // The redirect target is worked out up front and reused after the search for the
    // post-redirect-get.
    String redirectUrl = RequestUtils.prepareRedirectUrl(request);
    log.debug("Entered onSubmit of FindExistingPatientController ");

    boolean isFromNmdm = nMDMService.isFromNmdm(request.getRequestURI().toString());
    validator.validate(patientSearchDto, errors);

    // On validation errors the view is rendered directly, so the BindingResult errors reach the
    // page; no redirect happens.
    if (errors.hasErrors()) {
      return getView(isFromNmdm);
    }

    HttpSession session = request.getSession();

    // An action request parameter of SEARCH overrides whatever actionRequired the bound DTO held.
    if ("SEARCH".equalsIgnoreCase(request.getParameter("action"))) {
      patientSearchDto.setActionRequired("SEARCH");
    }

    if ("SEARCH".equalsIgnoreCase(patientSearchDto.getActionRequired())) {
      Map<Object, Object> existingPatientsDetails = searchPatient(patientSearchDto, request);

      List<RefarralPatientsResultsDto> resultPatients = (List<RefarralPatientsResultsDto>) existingPatientsDetails
          .get("existingPatientList");

      Integer existingPatientListSize = (Integer) existingPatientsDetails.get("existingPatientListSize");
      request.setAttribute("searchAction", "SEARCH");
      patientSearchDto.setReferralsPatient(resultPatients);
      // A null or zero total counts as no results: the flash flag noResults is set and the count
      // is zero, while the session total keeps its earlier value.
      if (existingPatientListSize != null && existingPatientListSize > 0) {
        patientSearchDto.setSearchResultCount(existingPatientListSize);
        request.getSession().setAttribute("totalExistingPatientSize", existingPatientListSize);

        // setting the guid list to the session for pagination
        List<String> displayList = new ArrayList<>();
        for (RefarralPatientsResultsDto referralsPatientDTO : resultPatients) {
          displayList.add(referralsPatientDTO.getPatient_guid());
        }
        session.setAttribute("displayList", displayList);

        if (isFromNmdm) {
          // Meeting dates are added only for national meeting searches, using the same guid list
          // as pagination.
          nMDMService.setMeetingDate(resultPatients, displayList);
        }
      } else {
        redirectAttributes.addFlashAttribute("noResults", 1);
        patientSearchDto.setSearchResultCount(0);
      }
    } else if ("RESET".equalsIgnoreCase(patientSearchDto.getActionRequired())) {
      // RESET redirects to the bare GET URL with no flash DTO, so the GET rebuilds the default
      // form as long as the DTO is not flagged as a redirect.
      if (isFromNmdm) {
        return "redirect:../nationalMDT/findExistingPatient.form";
      }
      return "redirect:../referrals/findExistingPatient.form";
    }

    // setting the model to the session so that if any changes are required the same
    // requestModel can be used.
    session.setAttribute("patientSearchDtoInSession", patientSearchDto);
    log.debug("Exiting onSubmit of FindExistingPatientController ");
    // The flag tells the following GET to show this DTO as is instead of rebuilding it.
    patientSearchDto.setPrgRedirect(true);

    redirectAttributes.addFlashAttribute("patientSearchDto", patientSearchDto);
    redirectAttributes.addFlashAttribute("isFromNmdm", isFromNmdm);
    return "redirect:" + redirectUrl;
  }

  /**
   * This method returns the search resuts
   * 
   * @param patientSearchDto The PatientSearchDTO.
   * @param request The http servelet request.
   * @return The map holding the result list and the total result size.
   */
  protected Map<Object, Object> searchPatient(final PatientSearchDTO patientSearchDto, HttpServletRequest request) {
    log.debug("Entered searchPatient of FindExistingPatientController");
    WebApp webapp;
    Map<Object, Object> existingPatientsDetails = null;
    HttpSession session = request.getSession();
    // WebApp supplies the role checks and EMDTApplication supplies the current username; both must
    // be in the session.
    webapp = (WebApp) session.getAttribute("webapp");
    EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
    String nhsNumber = null;
    String hospitalNumber = null;
    String name = null;
    Date dob = null;
    String primarySite = null;

    // Empty NHS number, hospital number and primary site become null so the service ignores them;
    // name is taken as entered.
    nhsNumber = StringUtils.isNotEmpty(patientSearchDto.getNhsNumber()) ? patientSearchDto.getNhsNumber() : null;
    hospitalNumber = StringUtils.isNotEmpty(patientSearchDto.getHospitalNumber()) ? patientSearchDto.getHospitalNumber() : null;
    name = patientSearchDto.getName();
    dob = patientSearchDto.getValidatedDate();
    // The validated date is cleared once read, so it does not persist in the session-held DTO.
    patientSearchDto.setValidatedDate(null);
    primarySite = StringUtils.isNotEmpty(patientSearchDto.getPrimarySite()) ? patientSearchDto.getPrimarySite() : null;

    // If name, NHS number and date of birth are all empty, "%" matches every name. For example, a
    // search by hospital number "123" alone still sends name "%".
    if (StringUtils.isEmpty(name) && StringUtils.isEmpty(nhsNumber) && (dob == null)) {
      name = "%"; // wildcard for searching alpha characters.
    }
    String currentUserName = app.getCurrentUser().getUsername();
    String[] fromUserNames = null;
    String[] toUsers = null;
    Integer[] userIds = null;
    Integer referringHospital = null;
    // The hospital comes from the form here, unlike the default search, which derives it from the
    // user.
    referringHospital = patientSearchDto.getHospital();
    String referredFromUserIdOrAll = patientSearchDto.getReferredFrom();
    boolean isManagementAndAccessToAll = false;
    boolean isReferralsAndAccessToAll = false;
    boolean isCurrentUserSuppStaff = false;
    boolean isRoleManagement = false;
    boolean isCord = false;

    isManagementAndAccessToAll = webapp.isManagementAndAccessToAllPatients();
    isReferralsAndAccessToAll = webapp.isReferralAndAccessToAllPatients();
    isCurrentUserSuppStaff = webapp.isRoleSupportingStaff();
    isRoleManagement = webapp.isRoleManagement();
    isCord = webapp.isCoordinator();

    // setting referredFromUser value
    if ("All".equals(referredFromUserIdOrAll)) {
      // Under "All", fromUserNames stays null whatever the role flags are, so no referred-from
      // restriction is passed.
      if (!isManagementAndAccessToAll || !isCurrentUserSuppStaff || !isRoleManagement
          || !isCord && (isReferralsAndAccessToAll || webapp.isRoleReferrals())) {
        fromUserNames = null;
      }
    } else {
      // Any other value must be a numeric user id; Integer.parseInt throws NumberFormatException
      // otherwise. Both the username and the id are passed on.
      User fromUser = userService.loadUserById(Integer.parseInt(referredFromUserIdOrAll));
      fromUserNames = new String[] { fromUser.getUsername() };
      userIds = new Integer[] { Integer.parseInt(referredFromUserIdOrAll) };
    }

    // setting the referredToUser value
    String referredTo = patientSearchDto.getReferredTo();
    // "All" rebuilds the role-based to-list of the default search, but referrals is tested before
    // plain management here. A coordinator with none of these roles gets a null toUsers.
    if ("All".equals(referredTo)) {
      if (isManagementAndAccessToAll) {
        List<User> usersByCurrentHosp = webapp.getUsersByHospital();
        toUsers = UsersByRolesUtil.getUserWithAny(usersByCurrentHosp);
      } else if (isCurrentUserSuppStaff) {
        String[] usernames = getSeniorStaffsList(webapp.getCurrentUser());
        toUsers = new String[usernames.length + 2];
        int j = 0;
        for (String username : usernames) {
          toUsers[j] = username;
          j++;
        }
        toUsers[j] = currentUserName;
        toUsers[j + 1] = "Any";
      } else if (isReferralsAndAccessToAll || webapp.isRoleReferrals()) {
        List<User> managementClinicians = webapp.getAllManagementClinicians();
        toUsers = UsersByRolesUtil.getUserWithAny(managementClinicians);
      } else if (isRoleManagement) {
        toUsers = new String[] { currentUserName, "Any" };
      }
    } else if (referredTo != null) {
      // A chosen recipient also matches referrals sent to "Any"; a null referredTo matches only
      // "Any".
      toUsers = new String[] { referredTo, "Any" };
    } else {
      toUsers = new String[] { "Any" };
    }

    String strStatus = patientSearchDto.getReferralStatus();
    Integer[] referralStatus = null;
    // Empty or "All" gives the same four default statuses; any other value must parse to a single
    // status id.
    if (StringUtils.isEmpty(strStatus) || "All".equals(strStatus)) {
      referralStatus = new Integer[] { ReferralsUtil.STATUS_REFERRED, ReferralsUtil.STATUS_RESPONSE_SENT,
          ReferralsUtil.STATUS_COMPLETED, ReferralsUtil.STATUS_ADDED_TO_MEETING };
    } else {
      int status = Integer.parseInt(strStatus);
      referralStatus = new Integer[] { status };
    }

    existingPatientsDetails = patientSearchService.listExistingPatientsWithLimit(fromUserNames, toUsers,
        referralStatus, name, nhsNumber, hospitalNumber, dob, primarySite, userIds, referringHospital,
        nMDMService.isFromNmdm(request.getRequestURI()));
    log.debug("Exiting searchPatient of FindExistingPatientController ");
    return existingPatientsDetails;

  }

  /**
   * Sets the screen specific values to the session
   * 
   * @param session The http servelet request session.
   */
  private void setScreenValues(final HttpSession session) {
    // Marks the parent screen and drops any consultationNoteForm left in the session.
    session.setAttribute("parentScreen", "FindExisting");
    session.removeAttribute("consultationNoteForm");
  }

  private String[] getSeniorStaffsList(final User currentUser) {
    // The usernames come from the values of the id-to-username map, in that map's iteration order.
    Map<Integer, String> map = supportingStaffService.getSeniorStaffsUserIdUserNameMap(currentUser);
    return map.values().toArray(new String[0]);
  }
}
