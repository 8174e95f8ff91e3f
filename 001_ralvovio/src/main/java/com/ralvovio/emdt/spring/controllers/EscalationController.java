/*
 * Serves the escalation page, keeping one Escalation in the HTTP session as the form object
 * between requests. A GET, allowed only with ROLE_EMDT, can delete an escalation or open one for
 * editing through the actionRequired and escalationId parameters. It also publishes the escalation
 * and event lists as request attributes. A POST dispatches on the escalation's action field to add
 * or remove a recipient, add, rename or delete an escalation event, or otherwise check and store
 * the escalation itself. Recipients travel on the form as user ids, and the private helpers turn
 * them into User objects taken from the WebApp user list. Each POST ends by flagging the
 * escalation and redirecting, so the following GET shows the flashed state.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.services.EscalationService;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.entities.User;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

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
 * Controller for escalation.jsp fragment...
 * 
 *
 */
@SessionAttributes(value =
{ "escalation" })
@Controller
public class EscalationController
{

    private static final Logger log = LoggerFactory.getLogger(EscalationController.class);

    @Autowired
    private EscalationService escalationService;

    /**
     * Function to handle a missing session attribute:
     * redirects to the same page again with a new escalation
     * @param request
     * @param redirectAttributes
     * @return
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(final HttpServletRequest request, final RedirectAttributes redirectAttributes)
    {
        // The redirect keeps the original query string, so the same request is repeated against
        // the fresh escalation.
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

        redirectAttributes.addFlashAttribute("escalation", new Escalation());
        return "redirect:" + redirectUrl;
    }

    @ModelAttribute("escalation")
    public Escalation setupForm()
    {
        return new Escalation();
    }

    @RequestMapping(value = "/emdt/escalation.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("escalation") Escalation escalation) throws Exception
    {

        log.info("Entering formBackingObject()....");
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT"))
        {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }
        // When the flag is set, this GET follows a POST redirect, and the flashed escalation,
        // lists and messages are used as they are. Clearing the flag lets the next plain GET
        // rebuild everything.
        if (!escalation.isPrgRedirect())
        {

            escalation = new Escalation();
            // Both parameters must be present for either action. escalationId goes through
            // Integer.parseInt, so a non-numeric value throws NumberFormatException. Any other
            // actionRequired value leaves a blank escalation.
            if (request.getParameter("actionRequired") != null && request.getParameter("escalationId") != null)
            {
                Integer id = Integer.parseInt(request.getParameter("escalationId"));
                if (request.getParameter("actionRequired").equals("delete"))
                {
                    // After the delete a blank escalation is shown. The message is a request
                    // attribute because this GET renders directly, without a redirect.
                    escalation = escalationService.load(id);
                    escalationService.delete(escalation);
                    request.setAttribute("successMsg", "Escalation deleted successfully");
                    escalation = new Escalation();
                }
                else if (request.getParameter("actionRequired").equals("edit"))
                {
                    escalation = escalationService.load(id);
                    // The event's id is copied into escalationEventId, the field the form selects
                    // from, and the recipient ids are derived from the recipients, so the page can
                    // preselect both.
                    if (escalation.getEvent() != null)
                    {
                        escalation.setEscalationEventId(escalation.getEvent().getId());
                    }
                    setRecepientIdList(escalation);
                }
            }
            else
            {
                escalation = new Escalation();
            }
            List<Escalation> escalationList = escalationService.list();
            request.setAttribute("escalationList", escalationList);
            List<EscalationEvent> escalationEventList = escalationService.listescalationEvents();
            request.setAttribute("eventList", escalationEventList);
            log.info("Existing formBackingObject()");
            // Putting the object in the model makes it the new session-held escalation.
            modelMap.put("escalation", escalation);

        }
        else
        {
            escalation.setPrgRedirect(false);
        }

        return "/emdt/escalation";
    }

    @RequestMapping(value = "/emdt/escalation.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("escalation") final Escalation escalation, BindingResult errors,
            HttpServletRequest request, HttpServletResponse response, final RedirectAttributes redirectAttributes)
            throws Exception
    {

        // The escalation combines the session copy with the posted fields; userList is the pool
        // that every recipient id is resolved against.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        HttpSession session = request.getSession();
        WebApp webapp = (WebApp) session.getAttribute("webapp");
        List<User> userList = webapp.getUsers();
        boolean save = true;

        List<Escalation> escalationList = escalationService.list();

        // Binding errors skip every action; only the lists and the flag below are still flashed.
        if (errors.hasErrors())
        {
            redirectAttributes.addFlashAttribute("errorMsg", "Please enter valid values.");
        }
        else if (StringUtils.isNotEmpty(escalation.getAction()) && escalation.getAction().equals("addRecepient"))
        {
            // Adding rebuilds the recipients from the posted id list and appends the chosen user;
            // a user already present is reported instead of being added twice. Nothing is stored
            // until the default branch saves the escalation.
            if (escalation.getNewRecepientId() == null)
            {
                redirectAttributes.addFlashAttribute("errMsg", "Please select a recipient to notify.");
            }
            else
            {
                boolean duplicate = addNewRecepient(escalation, userList, true);
                if (duplicate)
                {
                    redirectAttributes.addFlashAttribute("errMsg", "Recepient is present already.");
                }
            }
        }
        else if (StringUtils.isNotEmpty(escalation.getAction()) && escalation.getAction().equals("removerecepient"))
        {
            // This action name is matched as removerecepient, all lower case, unlike addRecepient.
            if (escalation.getNewRecepientId() == null)
            {
                redirectAttributes.addFlashAttribute("errMsg", "Please select a recipient to notify.");
            }
            else
            {
                removeRecepient(escalation, userList);
            }
        }
        else if (StringUtils.isNotEmpty(escalation.getAction()) && escalation.getAction().equals("addEvent"))
        {
            if (escalation.getNewEvent() == null)
            {
                redirectAttributes.addFlashAttribute("errMsg", "Please Add an Event.");
            }
            else
            {
                // Event titles stay unique: an event with the same title blocks creation,
                // otherwise a new event with that title is saved at once.
                EscalationEvent eve = escalationService.getEscalationEventByEventTitle(escalation.getNewEvent());
                if (eve != null)
                {
                    redirectAttributes.addFlashAttribute("errorMsg", "Escalation already present for this event type ");
                }
                else
                {
                    eve = new EscalationEvent();
                    eve.setTitle(escalation.getNewEvent());
                    escalationService.saveEscalationEvent(eve);
                }
            }
        }
        else if (StringUtils.isNotEmpty(escalation.getAction()) && escalation.getAction().equals("editEvent"))
        {
            // Only a null title is refused; the event chosen by eventToEditOrDelete is renamed and
            // merged straight away.
            if (escalation.getEditedEventTitle() == null)
            {
                redirectAttributes.addFlashAttribute("errMsg", "Event title can't be empty - please enter a title");
            }
            else
            {
                EscalationEvent eve = escalationService.loadEscalationEvent(escalation.getEventToEditOrDelete());
                eve.setTitle(escalation.getEditedEventTitle());
                escalationService.mergeEscalationEvent(eve);
            }
        }
        else if (StringUtils.isNotEmpty(escalation.getAction()) && escalation.getAction().equals("deleteEvent"))
        {
            // An event still linked to an escalation cannot be deleted; finding one such
            // escalation is enough to refuse.
            Escalation esc = escalationService.getEscalationByEvent(escalation.getEventToEditOrDelete());
            if (esc != null)
            {
                redirectAttributes.addFlashAttribute("errMsg",
                        "This Event is used in some escalations, please check to delete.");
            }
            else
            {
                EscalationEvent eve = escalationService.loadEscalationEvent(escalation.getEventToEditOrDelete());
                escalationService.deleteEscalationEvent(eve);
                redirectAttributes.addFlashAttribute("successMsg", "Escalation event deleted successfully.");
            }
        }
        else
        {
            // Without a known action this branch saves the escalation itself, and a title and an
            // event must both be chosen first.
            if (StringUtils.isEmpty(escalation.getTitle()))
            {
                redirectAttributes.addFlashAttribute("errorMsg", "Please select a Title for the Escalation.");
            }
            else if (escalation.getEscalationEventId() == null)
            {
                redirectAttributes.addFlashAttribute("errorMsg", "Please select an Event.");
            }
            else
            {
                // Each event may back only one escalation. An existing escalation for the event
                // blocks the save unless it is the one being edited. Editing escalation 5, whose
                // event already belongs to escalation 5, passes. A new escalation with a null id
                // fails, because the stored id never equals null.
                Escalation esc = escalationService.getEscalationByEvent(escalation.getEscalationEventId());
                if (esc != null && !esc.getId().equals(escalation.getId()))
                {
                    save = false;
                    redirectAttributes.addFlashAttribute("errorMsg", "Escalation already present for this event type ");
                }
                if (save)
                {
                    // Recipients and the event are resolved from their ids just before storing. A
                    // present id means merge for an edit, otherwise save for a new escalation. The
                    // list is then reloaded so the page shows the result.
                    setRecepientsFromIdList(userList, escalation);
                    setEscalationEvent(escalation);
                    if (escalation.getId() != null)
                    {
                        escalationService.merge(escalation);
                    }
                    else
                    {
                        escalationService.save(escalation);
                    }
                    redirectAttributes.addFlashAttribute("successMsg", "Escalation Saved Successfully ");
                    escalationList = escalationService.list();

                }
            }
        }
        // Recomputing the id list from the recipients keeps the two in step after any branch, so
        // the form after the redirect shows the current recipients.
        setRecepientIdList(escalation);
        redirectAttributes.addFlashAttribute("escalationList", escalationList);
        List<EscalationEvent> escalationEventList = escalationService.listescalationEvents();
        redirectAttributes.addFlashAttribute("eventList", escalationEventList);

        // The flag and the flashed escalation together make the following GET show this state
        // instead of resetting it.
        escalation.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("escalation", escalation);
        return "redirect:" + redirectUrl;
    }

    /**
     * Remove Recepient from the Recepient List
     * @param escalation
     * @param userList
     */
    private void removeRecepient(Escalation escalation, List<User> userList)
    {
        // Recipients are rebuilt from the id list, then the first user whose id equals
        // newRecepientId is taken out. Ids without a matching user are dropped, and a
        // newRecepientId not among the recipients changes nothing.
        List<User> recepientList = new ArrayList<User>();
        for (Integer id : escalation.getRecepientsIdList())
        {
            for (User user : userList)
            {

                if (user.getId().equals(id))
                {
                    recepientList.add(user);
                }
            }
        }
        for (User user : userList)
        {
            if (user.getId().equals(escalation.getNewRecepientId()))
            {
                recepientList.remove(user);
                break;
            }
        }
        // newRecepientId and action are cleared so the session-held escalation does not carry them
        // into the next submit.
        escalation.setNewRecepientId(null);
        escalation.setAction(null);
        escalation.setRecepients(recepientList);
    }

    /**
     * Set Escalation event based on the Id
     * @param escalation
     */
    private void setEscalationEvent(Escalation escalation)
    {
        // Sets the escalation's event to the one loaded for escalationEventId; the save branch
        // calls this only after checking that id is not null.
        EscalationEvent eve = escalationService.loadEscalationEvent(escalation.getEscalationEventId());
        escalation.setEvent(eve);

    }

    /**
     * Sets the List of Recepient Ids from the Recepients
     * @param escalation
     */
    private void setRecepientIdList(Escalation escalation)
    {
        // Builds the id list in recipient order; an escalation with no recipients gets an empty
        // list.
        List<Integer> recepientIdList = new ArrayList<Integer>();
        for (User user : escalation.getRecepients())
        {
            recepientIdList.add(user.getId());
        }
        escalation.setRecepientsIdList(recepientIdList);

    }

    /**
     * Set Recepients of the Escalation
     * @param userList
     * @param escalation
     */
    private void setRecepientsFromIdList(List<User> userList, Escalation escalation)
    {
        List<User> recepientList = new ArrayList<User>();
        // Each element is converted through its string form, so the loop accepts an Integer or
        // numeric text alike. Ids with no matching user in userList are skipped. This step turns
        // the posted ids into the User objects that get stored.
        for (Object o : escalation.getRecepientsIdList())
        {
            Integer id = Integer.parseInt(o.toString());
            for (User user : userList)
            {
                if (user.getId().equals(id))
                {
                    recepientList.add(user);
                }
            }
        }
        escalation.setRecepients(recepientList);
    }

    /**
     * Rebuilds the Recepients from the id list and adds the new Recepient unless already present
     * @return true if the new Recepient was already present
     */
    private boolean addNewRecepient(Escalation escalation, List<User> userList, boolean addNewrecepient)
    {
        // Same id-to-user rebuild as setRecepientsFromIdList, followed by the optional add. Ids 3
        // and 7 with newRecepientId 7 mark a duplicate and keep 3, 7. newRecepientId 9 gives 3, 7,
        // 9 if user 9 is in userList; an id missing from userList adds nothing and is not
        // reported.
        List<User> recepientList = new ArrayList<User>();
        for (Object o : escalation.getRecepientsIdList())
        {
            Integer id = Integer.parseInt(o.toString());
            for (User user : userList)
            {
                if (user.getId().equals(id))
                {
                    recepientList.add(user);
                }
            }
        }
        boolean duplicate = false;
        // With the flag false the method only rebuilds the recipients; the one caller here passes
        // true.
        if (addNewrecepient)
        {
            for (User recepient : recepientList)
            {
                if (recepient.getId().equals(escalation.getNewRecepientId()))
                {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate)
            {
                for (User user : userList)
                {
                    if (user.getId().equals(escalation.getNewRecepientId()))
                    {
                        recepientList.add(user);
                        break;
                    }
                }
            }
        }
        // These fields are cleared whether or not the user was added, so a duplicate attempt also
        // resets the selection.
        escalation.setNewRecepientId(null);
        escalation.setAction(null);
        escalation.setRecepients(recepientList);
        return duplicate;
    }

    /**
     * @param escalationService the escalationService to set
     */
    public void setEscalationService(EscalationService escalationService)
    {
        this.escalationService = escalationService;
    }
}
