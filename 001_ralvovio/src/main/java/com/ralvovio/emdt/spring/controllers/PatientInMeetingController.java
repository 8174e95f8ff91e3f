/*
 * Serves the patient-in-meeting list under two URL areas, each guarded by its own role, using a
 * POST-then-redirect flow. A POST copies the search fields into a GET query carrying
 * action=SEARCH, and the GET handler rebuilds the list from those parameters. The GET path picks a
 * hospital and loads the current user's past meetings when clickedFrom is set, or future meetings
 * otherwise, from MeetingService. It then optionally filters and de-duplicates them, sorts them,
 * and stores the DTO list and a derived display list in the session. Search inputs are echoed back
 * as request attributes so the view can refill its form.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.spring.dto.PatientInMeetingComparator;
import com.ralvovio.emdt.spring.dto.PatientInMeetingDTO;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.validator.routines.DateValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class PatientInMeetingController {

    private final static Logger log = LoggerFactory.getLogger(PatientInMeetingController.class);

    /**
     * Shared pattern used by getMeetingDateRange to parse the typed meeting date after its
     * separators are normalised to slashes.
     */
    public static final SynchronizedDateFormat sdf = new SynchronizedDateFormat("dd/MM/yyyy");

    @Autowired
    private MeetingService meetingService;

    @Autowired
    private HospitalsService hospitalsService;

    @RequestMapping(value = "/nationalMDT/patientInMeeting.form", method = RequestMethod.GET)
    protected String nationalPatientInMeetingGet(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        // The session must already hold a WebApp under "webapp"; the role check runs before any
        // session state is touched.
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }
        return formBackingObject(modelMap, request);
    }

    @RequestMapping(value = "/nationalMDT/patientInMeeting.form", method = RequestMethod.POST)
    protected String nationalPatientInMeetingPost(HttpServletRequest request) {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_NMDT_COORD")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }
        // Answers with a redirect to the same path, so the actual search is redone by the GET
        // handler from query parameters.
        return buildSearchRedirect("/nationalMDT/patientInMeeting.form", request);
    }

    @RequestMapping(value = "/emdt/patientInMeeting.form", method = RequestMethod.GET)
    protected String emdtPatientInMeetingGet(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }
        return formBackingObject(modelMap, request);
    }

    @RequestMapping(value = "/emdt/patientInMeeting.form", method = RequestMethod.POST)
    protected String emdtPatientInMeetingPost(HttpServletRequest request) {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }
        return buildSearchRedirect("/emdt/patientInMeeting.form", request);
    }

    /**
     * Resets the current patient, care spell and both session lists before rebuilding them, so an
     * exception midway leaves the lists null rather than holding an earlier result.
     */
    private String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        log.debug("Entered formbacking object of PatientInMeetingController ");
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        String clickedFrom = request.getParameter("clickedFrom");
        if (StringUtils.isNotEmpty(clickedFrom)) {
            request.setAttribute("clickedFrom", clickedFrom);
        }
        app.setPatient(null);
        app.setCurrentCareSpell(null);
        session.setAttribute("parentpage", "patientInMeeting");
        session.setAttribute("meetingList", null);
        session.setAttribute("displayList", null);
        setScreenValues(session);
        String action = request.getParameter("action");
        // Sorting defaults to meetingDate ascending when the request gives no sortCol or
        // sortOrder.
        String sortBy = (request.getParameter("sortCol") != null) ? request.getParameter("sortCol") : "meetingDate";
        String sortOrder = (request.getParameter("sortOrder") != null) ? request.getParameter("sortOrder") : "asc";
        List<PatientInMeetingDTO> meetingDTOList = new ArrayList<PatientInMeetingDTO>();
        if (StringUtils.isEmpty(action) || StringUtils.isNotEmpty(action)) {
            // May be null when selectedHospital is sent empty, and that null is passed straight to
            // the service lookups.
            Integer hospitalId = getHospitalId(request, app);
            Map<MeetingItem, Meeting> meetingAndItemMap = null;
            // A non-empty clickedFrom switches the source from future meetings to past meetings
            // for the same user and hospital.
            if (StringUtils.isNotEmpty(clickedFrom)) {
                meetingAndItemMap = meetingService.getPastMeetingsMyPatient(app.getCurrentUser().getId(), hospitalId);
            } else {
                meetingAndItemMap = meetingService.getFutureMeetingsMyPatient(app.getCurrentUser().getId(), hospitalId);
            }

            if (StringUtils.isNotEmpty(action) && action.equals("SEARCH")) {
                List<Meeting> meetingSearchList = new ArrayList<Meeting>();
                String patientForename = request.getParameter("patientForename");
                request.setAttribute("patientForename", patientForename);
                String patientSurname = request.getParameter("patientSurname");
                request.setAttribute("patientSurname", patientSurname);
                String speciality = request.getParameter("speciality");
                request.setAttribute("speciality", speciality);
                String meetingdate = request.getParameter("meetingdate");
                request.setAttribute("meetingdate", meetingdate);
                String hospitalnumber = request.getParameter("hospitalnumber");
                request.setAttribute("hospitalnumber", hospitalnumber);
                // With all five criteria empty the search behaves like the unfiltered path and
                // skips duplicate removal.
                if (StringUtils.isEmpty(patientForename) && StringUtils.isEmpty(patientSurname) && StringUtils.isEmpty(speciality) && StringUtils.isEmpty(meetingdate) && StringUtils.isEmpty(hospitalnumber)) {
                    meetingDTOList = meetingService.convertMeetingListTODto(meetingAndItemMap);
                } else {
                    // Filtered results can repeat a patient in the same meeting, so they are
                    // pruned to one entry per patient and meeting right after filtering.
                    meetingDTOList = filterByAllCriteria(meetingAndItemMap, patientForename, patientSurname, speciality, meetingdate, hospitalnumber, request, clickedFrom);
                    //clean up old duplicate records.
                    meetingDTOList = removeDuplicate(meetingDTOList);

                }
                log.debug("meetingSearchList: " + meetingSearchList);
            } else {
                meetingDTOList = meetingService.convertMeetingListTODto(meetingAndItemMap);
            }
        }
        // Guards against a null result from the service, so the sort and getDisplayList always
        // receive a list.
        if (meetingDTOList == null) {
            meetingDTOList = new ArrayList<PatientInMeetingDTO>();
        }

        PatientInMeetingComparator pc = new PatientInMeetingComparator(sortBy, sortOrder);
        Collections.sort(meetingDTOList, pc);

        // Both attributes are written after sorting, so meetingList holds the sorted order the
        // view reads.
        session.setAttribute("displayList", meetingService.getDisplayList(meetingDTOList));
        session.setAttribute("meetingList", meetingDTOList);
        log.debug("Exiting formbacking object of PatientInMeetingController ");
        return "patientInMeeting";
    }

    /**
     * Turns meetingdate into a one-day range. If parsing fails, it logs a warning, sets errorMsg
     * and passes a null range, while the raw meetingdate string is still forwarded to the service.
     */
    private List<PatientInMeetingDTO> filterByAllCriteria(Map<MeetingItem, Meeting> meetingAndItemMap, String patientForename, String patientSurname, String speciality, String meetingdate, String hospitalnumber, HttpServletRequest request, String clickedFrom) {

        DateRange range = null;
        if (StringUtils.isNotEmpty(meetingdate)) {
            try {
                // The request is passed here, so the year and validity checks inside
                // getMeetingDateRange also set a message, as does a ParseException below.
                range = getMeetingDateRange(meetingdate, request);
            } catch (ParseException e) {
                log.warn("Bad meeting date: " + meetingdate, e);
                request.setAttribute("errorMsg", "Please ensure meeting date is in dd/mm/yyyy format.");
            }
        }
        return meetingService.filterByAllCriteria(meetingAndItemMap, patientForename, patientSurname, speciality, meetingdate, hospitalnumber, clickedFrom, range);

    }


    /**
     * Keeps the first DTO for each pair of patient discussed and meeting id, in input order, using
     * a nested scan over the kept list. For example, A(patient P, meeting 5), B(P, 5), C(P, 6)
     * yields A, C. Null or empty input yields a new empty list.
     */
    private List<PatientInMeetingDTO> removeDuplicate(List<PatientInMeetingDTO> meetingDTOList) {
        List<PatientInMeetingDTO> pruned = new ArrayList<PatientInMeetingDTO>();
        if (meetingDTOList != null && !meetingDTOList.isEmpty()) {
            for (PatientInMeetingDTO e : meetingDTOList) {
                boolean contains = false;
                for (PatientInMeetingDTO patientInClinicDTO : pruned) {
                    if (patientInClinicDTO.getMeetingItem().getPatientDiscussed().equals(e.getMeetingItem().getPatientDiscussed()) &&
                            patientInClinicDTO.getMeeting().getId().equals(e.getMeeting().getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) pruned.add(e);
            }
        }
        return pruned;
    }

    /**
     * Normalises '-', '.' and ' ' to '/', so text typed as dd-mm-yyyy or dd.mm.yyyy parses with
     * the dd/MM/yyyy pattern. It returns a range from start to end of that day.
     */
    private DateRange getMeetingDateRange(String meetingdate, HttpServletRequest request) throws ParseException {
        DateRange range = new DateRange();
        // Convert mismatched separators:
        meetingdate = meetingdate.replace("-", "/");
        meetingdate = meetingdate.replace(".", "/");
        meetingdate = meetingdate.replace(" ", "/");

        // SimpleDateFormat is lenient by default, so out-of-range fields such as day 32 roll into
        // the next month instead of failing. A ParseException comes only when the text does not
        // match the pattern.
        Date date = sdf.parse(meetingdate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // With the yyyy pattern, a two-digit year such as 24 parses literally as year 24, which
        // this check catches when a request is given.
        if (cal.get(Calendar.YEAR) < 100 && request != null) {
            request.setAttribute("errorMsg", "Please ensure meeting date is in dd/mm/yyyy format.");
        }
        // The typed text is checked, as the lenient parse has already rolled an out-of-range day
        // into a valid date.
        boolean isValidFormat = DateValidator.getInstance().isValid(meetingdate, "dd/MM/yyyy");
        if (!isValidFormat && request != null) {
            request.setAttribute("errorMsg", "Please ensure meeting date is in dd/mm/yyyy format.");
        }

        // The same Calendar is mutated twice, so the start must be read before setEndOfDay moves
        // it.
        CalendarUtils.setStartOfDay(cal);
        range.setStart(cal.getTime());

        CalendarUtils.setEndOfDay(cal);
        range.setEnd(cal.getTime());
        return range;
    }

    private void setScreenValues(HttpSession session) {
        session.setAttribute("parentScreen", "FindExisting");
        session.removeAttribute("consultationNoteForm");
    }

    /**
     * The "redirect:" prefix makes Spring send a redirect rather than render a view. Each value is
     * URL-encoded as UTF-8, so a surname "O Neil" becomes patientSurname=O+Neil.
     */
    private String buildSearchRedirect(String basePath, HttpServletRequest request) {
        StringBuilder url = new StringBuilder("redirect:")
                .append(basePath)
                .append("?action=SEARCH");

        appendNonEmpty(url, request, "patientForename");
        appendNonEmpty(url, request, "patientSurname");
        appendNonEmpty(url, request, "speciality");
        appendNonEmpty(url, request, "meetingdate");
        appendNonEmpty(url, request, "hospitalnumber");
        // Uses appendIfPresent so an empty value still travels, because getHospitalId treats empty
        // as no hospital and absent as the user's own hospital.
        appendIfPresent(url, request, "selectedHospital");
        appendNonEmpty(url, request, "clickedFrom");
        appendNonEmpty(url, request, "sortCol");
        appendNonEmpty(url, request, "sortOrder");

        return url.toString();
    }

    private void appendIfPresent(StringBuilder url, HttpServletRequest request, String param) {
        String value = request.getParameter(param);
        if (value != null) {
            url.append("&")
                    .append(param)
                    .append("=")
                    .append(java.net.URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }

    private void appendNonEmpty(StringBuilder url, HttpServletRequest request, String param) {
        String value = request.getParameter(param);
        if (value != null && !value.isEmpty()) {
            url.append("&")
                    .append(param)
                    .append("=")
                    .append(java.net.URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Resolves three cases. An absent parameter gives the current user's hospital id; an empty one
     * gives null; anything else is parsed, and non-numeric text throws NumberFormatException. The
     * request attribute is set only for a non-null id.
     */
    private Integer getHospitalId(HttpServletRequest request, EMDTApplication app) {
        String selectedHospital = request.getParameter("selectedHospital");
        Integer hospitalId = null;
        if (selectedHospital != null) {
            if (StringUtils.isNotEmpty(selectedHospital)) {
                hospitalId = Integer.parseInt(selectedHospital);
            }
        } else {
            hospitalId = app.getCurrentUser().getHospital().getId();
        }
        if (hospitalId != null) {
            request.setAttribute("selectedHospital", hospitalId);
        }
        return hospitalId;
    }
}
