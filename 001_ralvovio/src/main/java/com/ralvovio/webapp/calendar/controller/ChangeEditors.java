/*
 * Replaces the editor list of the session user's calendar with the "selected" request values and
 * saves it. It then reloads the calendar by owner into the session's calendar module, refreshes
 * the module's view and redirects to the calendar actions page.
 */
package com.ralvovio.webapp.calendar.controller;

import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.webapp.calendar.CalendarModule;
import com.ralvovio.webapp.calendar.services.CalendarService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ChangeEditors {
	@Autowired
	private CalendarService calendarService;
	
	@RequestMapping(value = "/calendar/changeEditors.form", method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
        String[] s = request.getParameterValues("selected");

        // no selection means all editors are removed
        if (s == null)
        {
            s = new String[0];
        }

        HttpSession session = request.getSession();        
        CalendarModule cm = (CalendarModule)session.getAttribute("calendar");
    
        UserCalendar uc = cm.getUserCalendar();
        // The list is cleared and refilled rather than merged, so any editor missing from the
        // request is dropped, and duplicate values are added as given.
        uc.getEditors().clear();

        for (String string : s)
        {
            uc.getEditors().add(string);
        }
        calendarService.saveUserCalendar(uc);
        // Reloading after the save puts the stored copy into the module, so the view refresh on
        // the next line works from persisted data.
        cm.setUserCalendar(calendarService.load(uc.getOwner()));
        cm.updateView();
        return "redirect:/calendar/calendarActions.form";
	}
}
