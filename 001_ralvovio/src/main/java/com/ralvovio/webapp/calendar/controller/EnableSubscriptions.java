/*
 * Turns each subscription on the session user's calendar on or off by whether its name is among
 * the checked "selected" values, then refreshes the module's view and redirects to the calendar
 * actions page. The flags change only on the in-session module, since this handler calls no save.
 */
package com.ralvovio.webapp.calendar.controller;

import com.ralvovio.entities.calendar.CalendarSubscription;
import com.ralvovio.webapp.calendar.CalendarModule;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class EnableSubscriptions {
	private static final Logger log = LoggerFactory.getLogger(EnableSubscriptions.class);
	
	@RequestMapping(value = "/calendar/enableSubscriptions.form", method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

        String[] s = request.getParameterValues("selected");

        // With nothing checked, every subscription ends up disabled.
        if (s == null)
        {
            s = new String[0];
        }

        List selected = Arrays.asList(s);

        HttpSession session = request.getSession();
        
        CalendarModule cal = (CalendarModule)session.getAttribute("calendar");
        
        List<CalendarSubscription> subs = cal.getUserCalendar().getSubscriptions();

        for (int i = 0; i < subs.size(); i++)
        {
            CalendarSubscription sub = subs.get(i);

            // Matching is by exact name: with selected ["Work"] and subscriptions Work and Home,
            // Work is enabled and Home is disabled.
            boolean isSelected = selected.contains(sub.getName());

            log.debug("Setting resource " + sub.getName() + " to seclected " + isSelected);

            sub.setEnabled(isSelected);
        }

        cal.updateView();
        
        return "redirect:/calendar/calendarActions.form";
	}
}
