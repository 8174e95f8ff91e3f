/*
 * Drives the event edit screen with a post-redirect-get cycle around an OccurenceForm kept as a
 * session attribute. A GET builds a fresh form through reset, unless the form comes back flagged
 * as a redirect from a failed or unfinished POST; in that case the flagged form is shown once and
 * the flag is cleared. A POST validates the form, then saves or deletes the event through the
 * subscription that owns its resource id, refreshes the calendar module's view and redirects to
 * the calendar page. Validation failures and unrecognised methods send the form back to the
 * submitting URL as a flash attribute. The occurrence being edited is also kept in the session
 * under "editOccurence".
 */
package com.ralvovio.webapp.calendar.controller;

import com.ralvovio.entities.calendar.CalendarSubscription;
import com.ralvovio.entities.event.Event;
import com.ralvovio.entities.event.Occurence;
import com.ralvovio.entities.event.Recurrence;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.CalendarModule;
import com.ralvovio.webapp.calendar.forms.OccurenceForm;
import com.ralvovio.webapp.calendar.services.CalendarService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.ParseException;
import java.util.Date;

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
 * View controller for event edit screen.
 */
@SessionAttributes("occurenceForm")
@Controller
public class EventController {
	private static final Logger log = LoggerFactory.getLogger(EventController.class);
	/**
	 * Used only by reset, to load an existing occurrence by its id.
	 */
	@Autowired
	private CalendarService calendarService;
	
	/**
	 * Spring raises this exception when the session form is missing. The handler redirects to the
	 * same URL with its query string and flashes a new empty form, so the retried request has one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes)
	{
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("occurenceForm", new OccurenceForm());
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * Supplies the form when neither the session nor a flash attribute holds one.
	 */
	@ModelAttribute("occurenceForm")
    public OccurenceForm setupForm() {
        return new OccurenceForm();
    }
	
	@RequestMapping(value = "/calendar/eventActions.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("occurenceForm") OccurenceForm occurenceForm) throws Exception {
		log.debug("View Meeting Attendee");
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		// verify user has required role
		if (!webapp.isAnyRoleGranted("ROLE_CALENDAR"))
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		
		// The prgRedirect flag marks a form that onSubmit sent back. Without this check, a
		// redisplay after a validation error would replace the user's input with a fresh form.
		if (!occurenceForm.isPrgRedirect())
		{
			occurenceForm = new OccurenceForm();
			reset(request, occurenceForm);
			modelMap.put("occurenceForm", occurenceForm);
		} else {
			// Clearing the flag means a later plain GET builds a fresh form again.
			occurenceForm.setPrgRedirect(false);
		}
		return "/calendar/editEvent";
	}
	
	@RequestMapping(value = "/calendar/eventActions.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("occurenceForm")
		final OccurenceForm occurenceForm, HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception
	{
		// The redirect target is computed before validation, so the error path and the
		// fall-through path both reuse it.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		occurenceForm.validate(occurenceForm,errors);
      	if (errors.hasErrors())
      	{
      		// On errors, the binding result and the form go out as flash attributes with the flag
      		// set, so the next GET shows the same input.
      		redirectAttributes.addFlashAttribute("error", errors);
      		occurenceForm.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute("occurenceForm", occurenceForm);
			return "redirect:" + redirectUrl;
      	}
		HttpSession session = request.getSession();
		String method = request.getParameter("method");
		if (StringUtils.isNotEmpty(method)) {
			if (method.equals("save")) {
				Occurence o = occurenceForm.getOccurence();
	             if (o instanceof Event)
	             {
	                 // With recurrence switched off, the recurrence is removed before saving.
	                 // Otherwise the ticked days replace the recurrence's by-day value, but only
	                 // when formatSelectedRecurDays returns non-null.
	                 if (!((Event)o).isRecurrenceEnabled())
	                 {
	                     ((Event)o).setRecurrence(null);
	                 }
	                 else
	                 {
	                     String byDay = occurenceForm.formatSelectedRecurDays();
	                     if (byDay != null)
	                     {
	                         ((Event)o).getRecurrence().setByDay(byDay);
	                     }
	                 }
	             }
	             String resId = o.getResourceId();
	             CalendarModule cal = (CalendarModule)session.getAttribute("calendar");
	             log.debug("The resource id for this event is "+ resId);
	             // The event is saved through the subscription whose resource id matches. If none
	             // matches, nothing is stored, but the view still refreshes and the redirect still
	             // happens.
	             CalendarSubscription sub = cal.getUserCalendar().getSubscriptionByResourceId(resId);
	             if (sub != null)
	             {
	                 sub.save((Event)o);
	             }
				cal.updateView();
				return "redirect:/calendar/calendarActions.form";
			} else if (method.equals("delete")) {
				Occurence o = occurenceForm.getOccurence();
	             String resId = o.getResourceId();
	             CalendarModule cal = (CalendarModule)session.getAttribute("calendar");
	             CalendarSubscription sub = cal.getUserCalendar().getSubscriptionByResourceId(resId);
	             if (sub != null)
	             {
	                 sub.delete((Event)o);
	             }
				cal.updateView();
				return "redirect:/calendar/calendarActions.form";
			} else if (method.equals("update")) {
				// "update" redirects to the calendar page without storing anything.
				return "redirect:/calendar/calendarActions.form";
			}
		}
		// Reached for an empty or unrecognised method: the form goes back to the submitting page
		// flagged for redisplay.
		occurenceForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("occurenceForm", 
			occurenceForm);
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * Fills the form from the request. An id of "new" builds a new Event prefilled from the date,
	 * title, location and category parameters. Any other id is loaded through the service, and a
	 * missing id reuses the occurrence stored in the session under "editOccurence".
	 */
	public void reset(HttpServletRequest request, OccurenceForm occurenceForm) {
        String idVal = request.getParameter("id");

        HttpSession session = request.getSession();
        CalendarModule calMod = (CalendarModule)session.getAttribute("calendar");

        occurenceForm.setCalMod(calMod);
        
        Occurence occurence = null;

        if (idVal != null)
        {
            if ("new".equals(idVal))
            {
                // this screen edits events only, so other or missing types start a new event
                occurence = new Event();
                if (request.getParameter("date") != null)
                {
                    try
                    {
                        // The date is parsed with the module's own date format, and the same
                        // instant becomes both start and end. A parse failure only logs a warning
                        // and skips setting both dates.
                        Date dte = calMod.getDateFormat().parse(request.getParameter("date"));
                        occurence.setStartDate(dte);
                        occurence.setEndDate(dte);
                    }
                    catch (ParseException e)
                    {
                        log.warn("Unable to parse initial start date");
                    }
                }
                occurence.setTitle(request.getParameter("title"));
                ((Event)occurence).setLocation(request.getParameter("location"));
                ((Event)occurence).setCategory(request.getParameter("category"));
            }
            else
            {
                try
                {
                    // Integer.valueOf throws for a non-numeric id such as "abc". That failure,
                    // like any lookup failure, is logged and leaves occurence null, which the
                    // check below turns into an IllegalArgumentException naming the id.
                    occurence = (Occurence)calendarService.find(Occurence.class, Integer.valueOf(idVal));
                }
                catch (Exception e)
                {
                    log.warn("Unable to load occurence.", e);
                }
                if (occurence == null)
                {
                    throw new IllegalArgumentException("Unknown occurence id: " + idVal);
                }
            }
        }
        else
        {
            occurence = (Occurence)session.getAttribute("editOccurence");
        }

        // A missing recurrence is replaced with an empty one, so the form always has a recurrence
        // to bind to, even when recurrence is switched off.
        if (((Event)occurence).getRecurrence() == null)
        {
            ((Event)occurence).setRecurrence(new Recurrence());
        }

        // Storing the occurrence lets a later request without an id parameter resume editing it.
        session.setAttribute("editOccurence", occurence);

        occurenceForm.setOccurence((Event)occurence);

        // The ticked recurrence days always start empty, whatever by-day value the occurrence
        // already holds.
        occurenceForm.setSelectedRecurDays(new String[0]);
    }
}
