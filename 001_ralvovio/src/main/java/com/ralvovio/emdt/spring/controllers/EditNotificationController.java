/*
 * Serves the admin page that edits one notification, keeping a NotificationForm in the HTTP
 * session between requests. A GET rebuilds the form from the id request parameter or from the
 * session-held notification. It skips that rebuild when the previous POST flagged a
 * post-redirect-get; then the flashed form is shown as it is. A POST reads the method parameter to
 * pick one action, applies it to the form's notification, flags the form and redirects back so the
 * next GET shows the result. Both handlers require ROLE_ADMIN on the WebApp object stored under
 * the session key webapp.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.NotificationService;
import com.ralvovio.emdt.services.PatientSummaryService;
import com.ralvovio.emdt.struts.forms.NotificationForm;
import com.ralvovio.entities.FieldMatch;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.entities.messaging.NotificationMethod;
import com.ralvovio.entities.reports.PatientSummary;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.bind.support.SessionStatus;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes(value =
{ "notificationForm" })
@Controller
public class EditNotificationController
{
    private static final Logger log = LoggerFactory.getLogger(EditNotificationController.class);

    @Autowired
    private NotificationService notificationService;

    /**
     * PatientSummary Service
     */
    @Autowired
    private PatientSummaryService patientSummaryService;

    // Runs when a handler needs notificationForm from the session and none is there. It redirects
    // to the same URL with its query string and flashes an empty form, so the repeated request has
    // a form to bind to.
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(final HttpServletRequest request, final RedirectAttributes redirectAttributes)
    {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

        redirectAttributes.addFlashAttribute("notificationForm", new NotificationForm());
        return "redirect:" + redirectUrl;
    }

    // Supplies a blank form only when the model holds none yet; @SessionAttributes then keeps it
    // in the session under notificationForm for later requests.
    @ModelAttribute("notificationForm")
    public NotificationForm createNotificationForm()
    {
        return new NotificationForm();
    }

    @RequestMapping(value = "/emdt/editNotification.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("notificationForm") NotificationForm nf) throws Exception
    {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN"))
        {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

        // prgRedirect is true only when this GET follows the redirect from onSubmit. The flashed
        // form then already holds the edited state and must not be reset. Clearing the flag makes
        // a later plain GET rebuild the form.
        if (!nf.isPrgRedirect())
        {
            nf = new NotificationForm();
            reset(nf, request);

            // The fresh form in the model replaces the session-held one, because
            // @SessionAttributes stores the model's notificationForm in the session after the
            // handler returns.
            modelMap.put("notificationForm", nf);
        }
        else
        {
            nf.setPrgRedirect(false);
        }

        return "/emdt/editNotification";
    }

    @RequestMapping(value = "/emdt/editNotification.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("notificationForm") final NotificationForm nf, HttpServletRequest request,
            SessionStatus status, final RedirectAttributes redirectAttributes) throws Exception
    {
        if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN"))
        {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
        log.debug("Saving notification");
        HttpSession session = request.getSession();

        // Every action works on the notification held by the session-scoped form, so edits from
        // the add and remove actions build up across requests until save or update stores them.
        Notification n = nf.getNotification();

        String action = request.getParameter("method");

        if (action.equals("save"))
        {
            // A null id means the notification has never been stored, so only then is the creation
            // date stamped; the modified date is refreshed on every save.
            if (n.getId() == null)
            {
                // only set creation date if the notification is being created...
                n.setCreationDate(new Date());
            }

            n.setModifiedDate(new Date());
            notificationService.saveOrUpdate(n);
            // With the session copy gone, a later GET without an id parameter starts from a new
            // Notification instead of the one just saved.
            session.removeAttribute("notification");
            nf.setPrgRedirect(true);

            redirectAttributes.addFlashAttribute("notificationForm", nf);
            redirectAttributes.addFlashAttribute("message", "Notification " +
                    n.getDescription() + " saved.");
            return "redirect:" + redirectUrl;

        }
        else if (action.equals("deleteSelected"))
        {

            // selected holds the ids of the checked rows as strings; a null or empty selection
            // deletes nothing. Each id is loaded on its own, and the whole batch goes to the
            // service in one delete call.
            String[] selected = nf.getSelected();
            if (selected != null && selected.length > 0)
            {
                Integer[] ids = ArrayUtils.toInteger(selected);
                List<Notification> items = new ArrayList<>(ids.length);
                for (Integer i : ids)
                {
                    items.add(notificationService.load(i));
                }
                notificationService.delete(items);
            }
        }
        else if (action.equals("reload"))
        {
            // Update the form fields from the notification's form...
            List<AFObject> formFields = getFormFields(session, n);
            nf.setFormFields(formFields);

        }
        else if (action.equals("update"))
        {
            // Unlike save, update stores the notification without touching its dates or the
            // session copy, and shows no message.
            notificationService.saveOrUpdate(n);
        }
        else if (action.equals("addMatch"))
        {
            // The bound newMatch is appended and then replaced by a fresh one, so the same
            // instance is not added twice and the input row starts blank.
            n.getMatches().add(nf.getNewMatch());
            nf.setNewMatch(new FieldMatch());
        }
        else if (action.equals("addMethod"))
        {
            // type 0 is an e-mail method, so its address must be validated
            if (nf.getNewMethod().getType() == 0)
            {
                // Do proper validation - uses org.apache.commons.validator.routines.EmailValidator
                EmailValidator validator = EmailValidator.getInstance();
                String emailAddress = nf.getNewMethod().getAddress();
                // On an invalid address the method stays in the form so it can be corrected, and
                // the error is flashed for the page after the redirect.
                if (validator.isValid(emailAddress))
                {
                    n.getMethods().add(nf.getNewMethod());
                    nf.setNewMethod(new NotificationMethod());
                }
                else
                {
                    log.warn("add: Invalid email address " + emailAddress);
                    redirectAttributes.addFlashAttribute("errorMsg", "Not a valid email address: " + emailAddress);
                }
            }
            else
            {
                n.getMethods().add(nf.getNewMethod());
                nf.setNewMethod(new NotificationMethod());
            }

        }
        else if (action.equals("removeMatch"))
        {
            String matchIdParam = request.getParameter("removeMatchId");
            log.debug("removing match from notification id = " + matchIdParam);
            if (matchIdParam != null)
            {
                // The parameter is parsed as an int, so a non-numeric value throws
                // NumberFormatException; a missing parameter leaves the matches unchanged.
                n.getMatches().remove(Integer.parseInt(matchIdParam));
            }
        }
        else if (action.equals("removeMethod"))
        {
            String removeMethodId = request.getParameter("removeMethodId");
            // Methods are matched by address, not by id, and every method with that address is
            // dropped: addresses a, b, a with parameter a leave only b. An empty or missing
            // parameter leaves the list untouched.
            if (StringUtils.isNotEmpty(removeMethodId))
            {
                log.info("removing notification method  = " + removeMethodId);
                List<NotificationMethod> methods = new ArrayList<NotificationMethod>(20);
                for (NotificationMethod notificationMethod : n.getMethods())
                {
                    if (removeMethodId.compareTo(notificationMethod.getAddress()) != 0)
                    {
                        methods.add(notificationMethod);
                    }
                }
                n.setMethods(methods);
            }
        }

        status.isComplete();
        // Setting the flag before flashing the form tells the following GET to show this form
        // instead of rebuilding it.
        nf.setPrgRedirect(true);

        redirectAttributes.addFlashAttribute("notificationForm", nf);
        return "redirect:" + redirectUrl;
    }

    // Picks the notification to edit and fills the form's helper fields. With id=new a blank
    // notification is used, and a numeric id loads that record. A non-numeric id is logged and
    // falls back to a blank one. Without an id, the notification kept in the session is reused, or
    // a blank one if there is none. The choice is stored back in the session, so a later GET
    // without an id returns to it.
    private void reset(NotificationForm notificationForm, HttpServletRequest request)
    {
        Notification notification;
        HttpSession session = request.getSession();

        String idParam = request.getParameter("id");

        if (idParam != null)
        {
            if ("new".equals(idParam))
            {
                notification = new Notification();
            }
            else
            {
                try
                {
                    notification = notificationService.load(Integer.valueOf(idParam));
                }
                catch (NumberFormatException e)
                {
                    log.error("Unable to load notification with id " + idParam);
                    notification = new Notification();
                }
            }
        }
        else
        {
            notification = (Notification) session.getAttribute("notification");
            if (notification == null)
            {
                notification = new Notification();
            }
        }
        // add notification to form...
        session.setAttribute("notification", notification);
        notificationForm.setNotification(notification);

        // Blank match and method objects back the page's add rows, and any earlier validation
        // check is cleared.
        FieldMatch newMatch = new FieldMatch();
        notificationForm.setNewMatch(newMatch);
        NotificationMethod newMethod = new NotificationMethod();
        notificationForm.setNewMethod(newMethod);
        notificationForm.setValidationCheck(null);
        List<AFObject> formFields = getFormFields(session, notification);

        notificationForm.setFormFields(formFields);

        List<PatientSummary> summaries = patientSummaryService.getPatientSummaries();
        notificationForm.setPatientSummaries(summaries);
    }

    // Returns the FormField entries of the form definition named by the notification. The
    // definition is looked up in the form domain of the EMDTApplication stored under the session
    // key emdt. A null form name or an unknown name gives an empty list, so the page then shows no
    // fields.
    private List<AFObject> getFormFields(final HttpSession session, final Notification notification)
    {
        List<AFObject> formFields;
        if (notification.getFormName() == null)
        {
            // If no form is set then reset the fields...
            formFields = new ArrayList<>(0);
        }
        else
        {
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
            FormDomain formDomain = app.getFormDomain();
            FormDefinition def = (FormDefinition) formDomain.find(notification.getFormName());
            if (def == null)
            {
                formFields = new ArrayList<>(0);
            }
            else
            {
                formFields = def.find(FormField.class);
            }
        }
        return formFields;
    }

}
