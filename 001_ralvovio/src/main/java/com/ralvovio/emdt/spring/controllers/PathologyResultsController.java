/*
 * Lists pathology results for the session's patient, care spell and meeting, and imports the ones
 * the user ticks, using post-redirect-get. The DTO is a session attribute, so the POST matches
 * selections against the same result list the GET loaded and showed. After a POST the DTO is
 * flashed with its prgRedirect flag set. The next GET sees the flag, clears it and renders that
 * DTO instead of fetching again.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.spring.dto.PathologyResultsDto;
import com.ralvovio.entities.feeds.SpirePathology;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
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

@SessionAttributes("pathologyResultsDto")
@Controller
public class PathologyResultsController {

    private static final Logger log = LoggerFactory.getLogger(PathologyResultsController.class);

    @Autowired
    private PathologyFeedsLookUpService pathologyFeedsLookUpService;

    /**
     * On HttpSessionRequiredException, redirects to the same URL with its query string and flashes
     * a fresh DTO, so the retried request has one to bind.
     */
    @ExceptionHandler(HttpSessionRequiredException.class)
    public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
        String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
        redirectAttributes.addFlashAttribute("pathologyResultsDto", new PathologyResultsDto());
        return "redirect:" + redirectUrl;
    }

    /**
     * Supplies an empty DTO whenever the model and session have none.
     */
    @ModelAttribute("pathologyResultsDto")
    public PathologyResultsDto createPathologyResultsDto() {
        return new PathologyResultsDto();
    }

    @RequestMapping(value = "/emdt/pathologyFeeds.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("pathologyResultsDto") PathologyResultsDto dto) throws Exception {

        log.debug("Entered formBackingObject of PathologyResultsController ");

        // Requires a WebApp in the session under "webapp" and any one of these four roles;
        // otherwise access is denied.
        if (!((WebApp) request.getSession().getAttribute("webapp"))
            .isAnyRoleGranted("ROLE_MEETINGS", "ROLE_EMDT", "ROLE_MEETING_ADMIN", "ROLE_NMDT_COORD")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

         // A plain GET replaces the DTO and reloads results from the interface. Putting it on the
         // model under the session attribute name makes this new object the one kept in the
         // session for the POST.
         if (!dto.isPrgRedirect()) {
             dto = new PathologyResultsDto();
             HttpSession session = request.getSession();
             EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
             List<SpirePathology> results = pathologyFeedsLookUpService.getSpirePathologyResultsFromInterface(app.getPatient(), app.getCurrentCareSpell(), app.getCurrentMeeting());
             dto.setResults(results);
             modelMap.put("pathologyResultsDto", dto);
         } else {
             // Reached after the POST redirect: the flashed DTO and messages are shown as they
             // are, and the flag is reset so a later reload fetches again.
             dto.setPrgRedirect(false);
         }

         log.debug("Exiting formBackingObject of PathologyResultsController ");

         return "/emdt/pathologyResults";
    }

    @RequestMapping(value = "/emdt/pathologyFeeds.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("pathologyResultsDto") final PathologyResultsDto dto, HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes)
            throws Exception {

        String redirectUrl = RequestUtils.prepareRedirectUrl(request);

        log.debug("Entered onSubmit of PathologyResultsController ");

        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        List<SpirePathology> selectedResults = new ArrayList<SpirePathology>();

        // Each selected lab order number is matched to the first result with that number in the
        // session's result list. Numbers with no match are skipped, and a repeated number adds the
        // same result again.
        if(dto.getSelected() != null && dto.getSelected().length > 0){

            for (int i = 0; i < dto.getSelected().length; i++) {
                String labOrderNumber = dto.getSelected()[i];
                for (SpirePathology result : dto.getResults()) {
                    if(result.getLabOrderNumber().equals(labOrderNumber)){

                        selectedResults.add(result);
                        break;
                      }
                }
            }

            // All matched results are imported in one call. If none matched, an empty list is
            // passed and the message reads "0 pathology results were imported".
            pathologyFeedsLookUpService.saveorUpdatePathologyForm(app.getPatient(), app.getCurrentUser(), selectedResults, app.getCurrentCareSpell(), app.getCurrentMeeting(), true, app.getFormDomain());

            // Example: 1 result gives "1 pathology result was imported"; 3 give "3 pathology
            // results were imported".
            redirectAttributes.addFlashAttribute("messages", selectedResults.size()+" pathology result"+ (selectedResults.size()==1?" was ":"s were ") + "imported");

        } else {
            redirectAttributes.addFlashAttribute("errors", "Please select pathology results to import");
        }

        log.debug("Exiting onSubmit of PathologyResultsController ");

        // Marks the DTO so the redirected GET renders it instead of reloading results.
        dto.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("pathologyResultsDto", dto);
        return "redirect:"+redirectUrl;
    }


}
