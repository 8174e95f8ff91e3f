/*
 * Handles a GET or POST that closes the meeting. It clears the current meeting held by the
 * EMDTApplication in session attribute "emdt", then redirects to the meeting filter with
 * filterId=0.
 */
package com.ralvovio.emdt.meetings.controller;

import com.ralvovio.emdt.EMDTApplication;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CloseMeeting {

    private static final Logger log = LoggerFactory.getLogger(CloseMeeting.class);

    @RequestMapping(value = "/meetings/closeMeeting.form", method = {RequestMethod.GET, RequestMethod.POST})
    protected String handleCloseRequest(HttpServletRequest request) {
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        log.info("Close meeting");
        app.setCurrentMeeting(null);
        // The redirect path is relative, so it resolves against /meetings/ and lands on
        // setMeetingFilter.form in the same folder.
        return "redirect:setMeetingFilter.form?filterId=0";
    }

}
