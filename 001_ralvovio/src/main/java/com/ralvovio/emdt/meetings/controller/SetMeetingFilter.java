/*
 * Rebuilds the meeting-list filter in the session's EMDTApplication from request parameters, then
 * shows the meeting history page. A numeric filterId picks the filter type, and the hospital and
 * speciality ids come from the request or else from the session. A page number is read with a
 * fixed page size of 100. The new filter replaces the application's filter, and the application's
 * meetings are set to null.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.AllMeetingsFilter;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.MeetingListFilter;
import com.ralvovio.emdt.PlannedMeetingFilter;
import com.ralvovio.emdt.PreviousMeetingFilter;
import com.ralvovio.emdt.RecentMeetingFilter;
import com.ralvovio.emdt.TodaysMeetingFilter;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SetMeetingFilter {

    /**
     * Values of the filterId parameter; any other number, or a missing or non-numeric value, gives
     * the recent filter.
     */
    public static final int ALL = 0;
    public static final int PREVIOUS = 1;
    public static final int PLANNED = 2;
    public static final int TODAY = 3;
    public static final int RECENT = 4;

    @RequestMapping(value = "/meetings/setMeetingFilter.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request)
            throws Exception {

        if (!((WebApp) request.getSession().getAttribute("webapp"))
                .isAnyRoleGranted(
                        "ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException(
                    "Privilege violation: user does not have appropriate roles");
        }

        HttpSession session = request.getSession();

        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        int filter = RECENT;
        MeetingListFilter mlf = new RecentMeetingFilter();
        try {
            // A missing filterId passes null to parseInt, which throws NumberFormatException like
            // non-numeric text, so both keep the recent filter set above. For example, filterId=3
            // gives TodaysMeetingFilter and filterId=9 gives RecentMeetingFilter.
            filter = Integer.parseInt(request.getParameter("filterId"));
            switch (filter) {
                case ALL:
                    mlf = new AllMeetingsFilter();
                    break;
                case PREVIOUS:
                    mlf = new PreviousMeetingFilter();
                    break;
                case PLANNED:
                    mlf = new PlannedMeetingFilter();
                    break;
                case TODAY:
                    mlf = new TodaysMeetingFilter();
                    break;
                case RECENT:
                    mlf = new RecentMeetingFilter();
                    break;
                default:
                    mlf = new RecentMeetingFilter();
                    break;
            }
        } catch (NumberFormatException e) {

        }

		// The request value wins, then a non-empty session value, else null. The session key read
		// here is hospitalFilterId, while the one written below is hospitalFilterIdSelected.
		String hospitalFilterIdString =
		        StringUtils.isNotEmpty(request.getParameter("hospitalFilterId"))
		                ? request.getParameter("hospitalFilterId")
		                : session.getAttribute("hospitalFilterId") != null
		                                && StringUtils.isNotEmpty(
		                                        (String) session.getAttribute("hospitalFilterId"))
		                        ? (String) session.getAttribute("hospitalFilterId")
		                        : null;

        // With an id, the filter is narrowed to that hospital and the choice is stored for the
        // view; without one, the stored choice is removed.
        if (StringUtils.isNotEmpty(hospitalFilterIdString)) {
            int hospitalFilterId = Integer.parseInt(hospitalFilterIdString);
            mlf.setHospitalFilterId(hospitalFilterId);
            session.setAttribute("hospitalFilterIdSelected", hospitalFilterId);
        } else {

            session.removeAttribute("hospitalFilterIdSelected");
        }

		// Unlike the hospital case, the session value is taken even when empty, and the result,
		// null included, is always passed to the filter and stored.
		String specialityFilterId =
		        StringUtils.isNotEmpty(request.getParameter("specialityFilterId"))
		                ? request.getParameter("specialityFilterId")
		                : session.getAttribute("specialityFilterId") != null
		                        ? (String) session.getAttribute("specialityFilterId")
		                        : null;

        mlf.setSpecialityFilterId(specialityFilterId);
        session.setAttribute("specialityFilterIdSelected", specialityFilterId);

        // Pagination setup
        int pageNumber = 0;
        int pageSize = 100;
        String pageParam = request.getParameter("page");
        if (StringUtils.isNotEmpty(pageParam)) {
            try {
                pageNumber = Integer.parseInt(pageParam);
                // Page numbers are zero-based: page=-2 or page=abc both give 0, while page=3 gives
                // 3.
                if (pageNumber < 0) {
                    pageNumber = 0;
                }
            } catch (NumberFormatException e) {
                pageNumber = 0;
            }
        }
        mlf.setPageNumber(pageNumber);
        mlf.setPageSize(pageSize);

        // The page values go into request attributes so the view can build its paging.
        request.setAttribute("currentPage", pageNumber);
        request.setAttribute("pageSize", pageSize);

        app.setFilter(mlf);
        // Setting the meetings to null means the list held under the old filter is not kept with
        // the new one.
        app.setMeetings(null);

        request.setAttribute("meetingfilter", "true");

        return "/meetings/meetingHistory";
    }
}
