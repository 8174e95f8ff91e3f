/*
 * Deletes the query definitions whose ids arrive in the repeated "selected" request parameter. It
 * first checks that the session's webapp grants ROLE_EMDT, then redirects to the query list with a
 * flash message.
 */
package com.ralvovio.emdt.spring.querybuilder;

import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class DeleteQueriesController {

	@Autowired
	private QueryBuilderService queryBuilderService;

	@RequestMapping(value = "/emdt/deleteQueries.form", method = { RequestMethod.GET, RequestMethod.POST })
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {

		//Delete is allowed for all users with access to this feature. 
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")) {
			throw new AccessDeniedException("Privilege violation");
		}

		// Every id in the repeated "selected" parameter becomes one element here, so several
		// queries can be deleted in a single request.
		Integer[] selected = ArrayUtils.toInteger(request.getParameterValues("selected"));

		// The service is called only when at least one id was sent.
		if (selected.length != 0) {
			queryBuilderService.deleteQueries(selected);
		}

		// The success message is flashed even when no ids were sent and nothing was deleted.
		redirectAttributes.addFlashAttribute("message", "queries deleted successfully");

		return "redirect:/emdt/queries.jsp";
	}

}
