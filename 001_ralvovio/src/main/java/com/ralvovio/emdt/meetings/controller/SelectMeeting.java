/*
 * Selects a meeting by the GUID in the "id" request parameter and stores it as the current meeting
 * on the session's EMDTApplication. After checking the user's access to it, it routes to the
 * meeting history page or redirects to the item page. SelectMeetingItem later reads that stored
 * meeting.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.AccessControlService;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.entities.Meeting;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SelectMeeting {
    private static final Logger log = LoggerFactory.getLogger(SelectMeeting.class);

    @Autowired
    private AccessControlService accessControlService;

    @Autowired
    private MeetingService meetingService;

    @RequestMapping(value = "/meetings/selectMeeting.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS", "ROLE_NMDT_COORD", "ROLE_EMDT", "ROLE_MANAGEMENT")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles");
        }

        final HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
        String view;

        String guid = request.getParameter("id"); // meeting guid
        Meeting meeting = this.meetingService.loadByGuid(guid);
        // When no meeting is found for the GUID, the request logs it and returns the history view
        // without touching the current meeting.
        if (meeting == null) {
            log.info("Meeting not found for GUID {}", guid);
            return "/meetings/meetingHistory";
        }
        // The meeting is stored before the access check because meetingAccess reads it back
        // through app.getCurrentMeeting(). A null item argument means only meeting-level access is
        // checked.
        app.setCurrentMeeting(meeting);
        if (!accessControlService.meetingAccess(app.getCurrentUser(), app.getCurrentMeeting(), null)) {
            throw new AccessDeniedException("Privilege violation: user does not have access to meeting");
        }

        // An absent "forward" parameter, or any value other than "selectItem", gives the history
        // view. Example: forward=selectItem with itemId=abc yields
        // "redirect:/meetings/selectMeetingItem.form?itemId=abc"; without itemId, the redirect has
        // no query string.
        String viewname = (request.getParameter("forward") != null) ? request.getParameter("forward") : "success";
        String itemGuid;

        if (viewname.equals("selectItem")) {
            itemGuid = request.getParameter("itemId"); // meeting item guid
            if (itemGuid == null) {
                view = "redirect:/meetings/selectMeetingItem.form";
            } else {
                view = "redirect:/meetings/selectMeetingItem.form?itemId=" + itemGuid;
            }
        } else {
            view = "/meetings/meetingHistory";
        }
        return view;

    }
}
