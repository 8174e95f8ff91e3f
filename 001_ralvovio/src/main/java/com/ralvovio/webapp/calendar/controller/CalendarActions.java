/*
 * Handles GET requests to the calendar actions URL by applying the "method" parameter to the
 * calendar module stored in the session, then rendering the "index" view. "changeView" replaces
 * the view, "changeDate" moves the current date, "changeBoth" does both, and "updatePlanner"
 * regroups a planner view. The module is read from and written back to the session attribute
 * "calendar", which the other calendar controllers read as well.
 */
package com.ralvovio.webapp.calendar.controller;

import com.ralvovio.entities.calendar.PlannerView;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.calendar.CalendarModule;
import com.ralvovio.webapp.calendar.ViewFactory;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CalendarActions {
	private static final Logger log = LoggerFactory.getLogger(CalendarActions.class);
	
	@RequestMapping(value = "/calendar/calendarActions.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("Start CalendarActions formBackingObject..");
        String method = request.getParameter("method");

        HttpSession session = request.getSession();
        CalendarModule cal = (CalendarModule)session.getAttribute("calendar");

        if (StringUtils.isNotEmpty(method))
        {
            // "changeBoth" passes both checks, so the view is rebuilt from the date held before
            // this request, and the date changes only afterwards.
            if (method.equals("changeView") || method.equals("changeBoth"))
            {
                cal.setCurrentView(ViewFactory.getView(cal.getCurrentDate(), cal, request.getParameter("view")));
            }
            if (method.equals("changeDate") || method.equals("changeBoth"))
            {
                String val = request.getParameter("date");
                // A missing date parameter is treated the same as "today" and resets the date to
                // now.
                if (val == null || "today".equals(val))
                {
                    cal.setCurrentDate(new Date());
                }
                else
                {
                    try
                    {
                        cal.setCurrentDate(val);
                    }
                    catch (ParseException e)
                    {
                        // On a parse failure the current date stays as it was. The message placed
                        // on the request tells the page which date pattern the module expects.
                        log.error("Unable to parse date " + val, e);
                        request.setAttribute("error", "The date is not in the correct format. Use the date pattern "
                                            + cal.getDatePattern());
                    }
                }
            }
            // This branch runs only when the current view is a planner; for any other view the
            // request changes nothing.
            if (method.equals("updatePlanner") && cal.getCurrentView() instanceof PlannerView)
            {
                PlannerView pv = (PlannerView)cal.getCurrentView();
                pv.setCategorizerName(request.getParameter("plannerGroup"));
                pv.reset();
            }
        }
        // The module is written back even when no method was given, so the attribute is
        // re-registered after the in-place changes above.
        session.setAttribute("calendar", cal);
        
        return "index";

	}
}
