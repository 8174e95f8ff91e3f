/*
 * Lets a user create, view, edit and remove calendar subscriptions, using a SubscriptionForm held
 * as a session attribute and a post-redirect-get cycle. A GET does one of three things: builds a
 * blank subscription of the requested type, removes a named subscription and saves the calendar,
 * or looks up a named subscription. The chosen subscription is copied into the form as a
 * CalendarSubscriptionDto plus one typed field. A POST validates against the session's calendar
 * module, rebuilds the subscription from that typed field and the DTO, adds it to the user
 * calendar, saves, reloads by owner and redirects to the calendar page. Validation failures, bind
 * failures and other methods return to the submitting URL with the form flagged for redisplay.
 */
package com.ralvovio.webapp.calendar.controller;

import com.ralvovio.emdt.struts.forms.FormObjectForm;
import com.ralvovio.entities.calendar.CalendarSubscription;
import com.ralvovio.entities.calendar.DiscussionSubscription;
import com.ralvovio.entities.calendar.GroupSubscription;
import com.ralvovio.entities.calendar.MeetingSubscription;
import com.ralvovio.entities.calendar.UserSubscription;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.CalendarModule;
import com.ralvovio.webapp.calendar.forms.CalendarSubscriptionDto;
import com.ralvovio.webapp.calendar.forms.SubscriptionForm;
import com.ralvovio.webapp.calendar.services.CalendarService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("subscriptionForm")
@Controller
public class SubscriptionController {
	private static final Logger log = LoggerFactory.getLogger(SubscriptionController.class);
	/**
	 * Persists the user calendar and reloads it by owner after changes.
	 */
	@Autowired
	private CalendarService calendarService;
	
	/**
	 * Spring raises this exception when the session form is missing. The handler redirects to the
	 * same URL with its query string and flashes a new empty form.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes)
	{
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("subscriptionForm", new SubscriptionForm());
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * Binding failures arrive here as exceptions. The handler flashes a shortened message as
	 * "errors" and flags the session form, so the redirected GET takes the redisplay branch.
	 */
	@ExceptionHandler(BindException.class)
	public String handleException(BindException e, HttpServletRequest request, final RedirectAttributes redirectAttributes)
	{
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		
		// For example, a message ending "default message [Name is required]" puts beginIndex just
		// after the last marker. Any ";" lies before that point, so endIndex falls back to the
		// last "]" and the text becomes "Name is required". Without the marker, lastIndexOf gives
		// -1, so beginIndex is 16, one below the marker length. The check below then fails and the
		// whole message is used.
		int beginIndex = e.getMessage().toString().lastIndexOf("default message [") + "default message [".length();
		int endIndex = e.getMessage().toString().lastIndexOf(";");
		if (endIndex < beginIndex)
			endIndex = e.getMessage().toString().lastIndexOf("]");
		String errormessage = (beginIndex >= "default message [".length() && endIndex >= beginIndex)
				? e.getMessage().toString().substring(beginIndex, endIndex) : e.getMessage();
		redirectAttributes.addFlashAttribute("errors", errormessage); 
		
		HttpSession session = request.getSession();
		// The handler gets no model, so the form is read straight from the session; when it is
		// absent, nothing is flagged.
		FormObjectForm form = (FormObjectForm) session.getAttribute("subscriptionForm");
		
		if (form != null)
			form.setPrgRedirect(true);
		
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * A new form when the session holds none yet.
	 */
	@ModelAttribute("subscriptionForm")
	public SubscriptionForm setupForm() {
		return new SubscriptionForm();
	}

	@RequestMapping(value = "/calendar/subscription.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("subscriptionForm") SubscriptionForm subscriptionForm) throws Exception {
		log.debug("View Meeting Attendee");
		HttpSession session = request.getSession();
		WebApp webapp = (WebApp)session.getAttribute("webapp");
		// verify user has required role
		if (!webapp.isAnyRoleGranted("ROLE_CALENDAR"))
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		// A flagged form skips the rebuild entirely: the flag is cleared and the "index" view is
		// returned.
		if (!subscriptionForm.isPrgRedirect())
		{
	        CalendarModule cm = (CalendarModule)session.getAttribute("calendar");

	        String method = request.getParameter("method");
	        
			subscriptionForm = new SubscriptionForm();
			CalendarSubscription subscription = null;
	        // "create" builds an unsaved subscription of the kind named by the "type" parameter;
	        // only the user kind gets the current user's name.
	        if (StringUtils.isNotEmpty(method) && method.equals("create"))
	        {
	            String type = request.getParameter("type");
	            subscription = createSub(type, webapp.getCurrentUser().getUsername());
	        }
	        else if (StringUtils.isNotEmpty(method) && method.equals("remove"))
	        {
	            // "remove" deletes by name, saves and refreshes the view. An empty name skips the
	            // removal but still redirects.
	            String subName = request.getParameter("name");

	            if (StringUtils.isNotEmpty(subName))
	            {
	                cm.removeSubscription(subName);
	                calendarService.saveUserCalendar(cm.getUserCalendar());
	                cm.updateView();
	            }
	            return "redirect:/calendar/calendarActions.form";
	        }
	        else
	        {
	            // Any other method, or none, looks the subscription up by name. An empty name
	            // renders "index" without putting the new form in the model.
	            String name = request.getParameter("name");
	            if (StringUtils.isEmpty(name))
	            {
	                return "index";
	            }

	            // The loop does not stop at the first match, so with duplicate names the last one
	            // wins; if nothing matches, subscription stays null.
	            for (CalendarSubscription sub : cm.getUserCalendar().getSubscriptions())
	            {
	                if (sub.getName().equals(name))
	                {
	                    subscription = sub;
	                }
	            }
	        }
	        setSubscriptionDto(subscription, subscriptionForm);
			modelMap.put("subscriptionForm", subscriptionForm);
			return "editSubscription";
		} else {
			subscriptionForm.setPrgRedirect(false);
		}
		return "index";
	}
	
	@RequestMapping(value = "/calendar/subscription.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("subscriptionForm")
		final SubscriptionForm subscriptionForm, HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception
	{
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		HttpSession session = request.getSession();
		CalendarModule cm = (CalendarModule)session.getAttribute("calendar");
		// Validation runs against the calendar module before the method parameter is examined, so
		// even a non-save POST can fail it.
		subscriptionForm.validate(cm, errors);
      	if (errors.hasErrors())
      	{
      		redirectAttributes.addFlashAttribute("error", errors);
      		subscriptionForm.setPrgRedirect(true);
			redirectAttributes.addFlashAttribute("subscriptionForm", subscriptionForm);
			return "redirect:" + redirectUrl;
      	}

		String method = request.getParameter("method");
		
		// Only "save" persists; any other value sends the form back flagged.
		if (StringUtils.isNotEmpty(method) && method.equals("save"))
		{
			CalendarSubscription sub = setSubscription(subscriptionForm);
	        if (sub instanceof UserSubscription)
	        {
	            // Only user subscriptions get their owner reset, to the module's current user,
	            // which overrides the owner copied from the DTO. The other branches change
	            // nothing.
	            sub.setOwner(cm.getCurrentUser().getUsername());
	        }
	        else if (sub instanceof GroupSubscription)
	        {
	        }
	        else if (sub instanceof MeetingSubscription)
		        {
		        }
	        else if (sub instanceof DiscussionSubscription)
	        {
	        }
	        cm.getUserCalendar().addSubscription(sub);
	        calendarService.saveUserCalendar(cm.getUserCalendar());
	        // Reloading after the save puts the stored calendar into the module before the view
	        // refresh.
	        cm.setUserCalendar(calendarService.load(cm.getUserCalendar().getOwner()));
	        cm.updateView();
	 	    
	    	return "redirect:/calendar/calendarActions.form";

		}
		else
		{
	    	subscriptionForm.setPrgRedirect(true);
	    	
			redirectAttributes.addFlashAttribute("subscriptionForm", 
	    		subscriptionForm);
		}
		
	    return "redirect:" + redirectUrl;
	}
	
	/**
	 * Copies the common fields into a new DTO. The subscription goes into the typed form field
	 * that matches its class, and that class's simple name is recorded as the DTO's implementation
	 * class. Each instanceof check is separate rather than an else-if chain.
	 */
	private void setSubscriptionDto(CalendarSubscription subscription, SubscriptionForm subscriptionForm)
	{
		
		CalendarSubscriptionDto subscriptionDto = new CalendarSubscriptionDto();
		
		subscriptionDto.setEnabled(subscription.isEnabled());
		subscriptionDto.setFgColour(subscription.getFgColour());
		subscriptionDto.setId(subscription.getId());
		subscriptionDto.setName(subscription.getName());
		subscriptionDto.setOwner(subscription.getOwner());
		subscriptionDto.setWritable(subscription.isWritable());
		subscriptionDto.setBgColour(subscription.getBgColour());
		
		
		if (subscription instanceof UserSubscription)
		{
			UserSubscription userSubscription =(UserSubscription) subscription;
			
			subscriptionForm.setUserSubscription(userSubscription);
			
			subscriptionDto.setImplementationClass("UserSubscription");
		}
		if (subscription instanceof GroupSubscription)
		{
			GroupSubscription groupSubscription =(GroupSubscription) subscription;
			
			subscriptionForm.setGroupSubscription(groupSubscription);
			
			subscriptionDto.setImplementationClass("GroupSubscription");
		}
		if (subscription instanceof MeetingSubscription)
		{
			MeetingSubscription meetingSubscription =(MeetingSubscription) subscription;
			
			subscriptionForm.setMeetingSubscription(meetingSubscription);
			
			subscriptionDto.setImplementationClass("MeetingSubscription");
		}
		if (subscription instanceof DiscussionSubscription)
		{
			DiscussionSubscription discussionSubscription =(DiscussionSubscription) subscription;
			
			subscriptionForm.setDiscussionSubscription(discussionSubscription);
			
			subscriptionDto.setImplementationClass("DiscussionSubscription");
		}
		
		subscriptionForm.setSubscription(subscriptionDto);
	}
	
	/**
	 * Does the reverse of setSubscriptionDto. It picks the typed field that is set; if several
	 * are, the last in the order user, group, meeting, discussion wins. It then overwrites the
	 * common fields from the DTO, including the id, so the saved entity carries the DTO's id.
	 */
	private CalendarSubscription setSubscription(SubscriptionForm subscriptionForm)
	{
		CalendarSubscription calendarSubscription = null;
		
		if (subscriptionForm.getUserSubscription() != null)
		{
			calendarSubscription = subscriptionForm.getUserSubscription();
		}
		if (subscriptionForm.getGroupSubscription() != null)
		{
			calendarSubscription = subscriptionForm.getGroupSubscription();
		}
		if (subscriptionForm.getMeetingSubscription() != null)
		{
			calendarSubscription = subscriptionForm.getMeetingSubscription();
		}
		if (subscriptionForm.getDiscussionSubscription() != null)
		{
			calendarSubscription = subscriptionForm.getDiscussionSubscription();
		}
		
		calendarSubscription.setEnabled(subscriptionForm.getSubscription().isEnabled());
		calendarSubscription.setFgColour(subscriptionForm.getSubscription().getFgColour());
		calendarSubscription.setId(subscriptionForm.getSubscription().getId());
		calendarSubscription.setName(subscriptionForm.getSubscription().getName());
		calendarSubscription.setOwner(subscriptionForm.getSubscription().getOwner());
		calendarSubscription.setWritable(subscriptionForm.getSubscription().isWritable());
		calendarSubscription.setBgColour(subscriptionForm.getSubscription().getBgColour());
		
		
		return calendarSubscription;
		
	}
	
	/**
	 * Maps "user", "group", "meeting" and "discussion" to a new subscription of that kind, and any
	 * other type to null. Only the user kind receives the username, passed both to its constructor
	 * and as its owner.
	 */
	private CalendarSubscription createSub(String type, String username)
	{
        if ("user".equals(type))
        {
            CalendarSubscription sub = new UserSubscription(username);
            sub.setOwner(username);
            return sub;
        }
        else if ("group".equals(type))
        {
            return new GroupSubscription();
        }
        else if ("meeting".equals(type))
        {
            return new MeetingSubscription();
        }
        else if ("discussion".equals(type))
        {
            return new DiscussionSubscription();
        }
        return null;
    }
}
