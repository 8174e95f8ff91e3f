/*
 * Serves the query editor page, keeping the QueryBuilder being edited in the session under
 * "queryBuilder" between the GET that shows it and the POST that changes it. The GET handler
 * builds the object from a requested id, or makes a new one owned by the current user, and puts it
 * in the model. The POST handler validates the object, acts on its action hint (save, add a match,
 * reorder, remove, copy), persists it and redirects with flash attributes. The prgRedirect flag
 * links the two handlers: onSubmit sets it before redirecting, so the following GET shows the
 * flashed object as is instead of rebuilding it.
 */
package com.ralvovio.emdt.spring.querybuilder;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.QueryFieldMatch;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import edu.emory.mathcs.backport.java.util.Arrays;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

@SessionAttributes("queryBuilder")
@Controller
public class QueryBuilderController {

	private static final Logger log = LoggerFactory.getLogger(QueryBuilderController.class);

	@Autowired
	private QueryBuilderService queryBuilderService;

	@Autowired
	private UserService userService;

	@Autowired
	private QueryBuilderValidator validator;

	/**
	 * When the "queryBuilder" session attribute is gone, redirects to the same URL, with its query
	 * parameters, and flashes a fresh QueryBuilder so the next request has one to bind.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes){

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("queryBuilder", new QueryBuilder());

		return "redirect:" + redirectUrl;
	}

	/**
	 * Supplies a blank QueryBuilder whenever neither the session nor the model already holds one.
	 */
	@ModelAttribute("queryBuilder")
	public QueryBuilder setupForm() {

		return new QueryBuilder();
	}


	/**
	 * Only users granted ROLE_EMDT get past the check; anyone else gets AccessDeniedException
	 * before any state is touched.
	 */
	@RequestMapping(value = "/emdt/editQueryBuilder.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request, @ModelAttribute("queryBuilder") QueryBuilder qb) throws Exception {

		//Edit is allowed for all users with access to this feature. 
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_EMDT")) {
			throw new AccessDeniedException("Privilege violation");
		}

		EMDTApplication emdt = (EMDTApplication)request.getSession().getAttribute("emdt");

		emdt.getFormDomain();
		
		// A plain GET rebuilds the object from request parameters, while a GET that follows
		// onSubmit's redirect keeps the flashed object and only clears the flag, so a later
		// refresh reloads it.
		if (!qb.isPrgRedirect()) {

			qb = new QueryBuilder();

			String requestedId = request.getParameter("queryBuilderId");

			if (StringUtils.isNotEmpty(requestedId)) {
				// A bad id or a failing lookup is only logged, and qb stays the empty object
				// created above.
				try {
					Integer id = Integer.parseInt(requestedId);

					qb = queryBuilderService.getQueryBuilderById(id);

					if (qb == null) {
						// didn't find anything
						log.error("No such querybuilder object with id " + id);
						qb = new QueryBuilder();
					}

				} catch (Exception e) {
					log.error("Unable to parse queryBuilderId param " + requestedId);
				}				
			}

			else { // new qb
				// A new query gets the first user found for the principal name as its owner; when
				// the application does not allow access to all patients, its patient filter starts
				// as "current".
				qb = new QueryBuilder();
				String username = request.getUserPrincipal().getName();
				List<User> userList = userService.findByUsernames(username);
				log.debug("Username = " + username);
				if (!emdt.isAccessAllPatients())
					qb.setPatients_Filter("current");
				qb.setOwner(userList.get(0));


			}

			String selectedQFMId = request.getParameter("selectedQFMId");

			// Selects the match whose id equals the parameter and stops at the first hit; if no id
			// matches, the selection is left as it was, and a non-numeric parameter throws
			// NumberFormatException out of the handler.
			if (StringUtils.isNotEmpty(selectedQFMId)) {
				for (QueryFieldMatch QFM : qb.getMatches()) {
					if (QFM.getId() == Integer.parseInt(selectedQFMId)) {
						qb.setSelectedQFMId(QFM.getId());
						qb.setSelectedMatch(QFM);
						break;
					}
				}
			} else {
				qb.setSelectedQFMId(null);
				qb.setSelectedMatch(null);
			}

			// Gives the "add field" form an empty match to bind to.
			qb.setNewMatch(new QueryFieldMatch());


			removeEmptyGroupingCodes(qb);

			modelMap.put("queryBuilder", qb);

		} else {	//returning from a prg redirect
			qb.setPrgRedirect(false);
		}

		return "/emdt/editQuery";
	}

	/**
	 * Keeps only grouping codes with a non-empty key, e.g. {""->"x", "formA"->"f"} becomes
	 * {"formA"->"f"}.
	 */
	private void removeEmptyGroupingCodes(QueryBuilder qb) {

		Map<String, String> groupingCodes = new HashMap<>();

		for (Map.Entry<String, String> entry : qb.getGroupingCodes().entrySet()) {
			if ( StringUtils.isNotEmpty(entry.getKey()) ) {
				groupingCodes.put( entry.getKey(), entry.getValue());
			}
		}

		qb.setGroupingCodes(groupingCodes);
	}

	@RequestMapping(value = "/emdt/editQueryBuilder.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("queryBuilder")final QueryBuilder qb, 
			HttpServletRequest request, HttpServletResponse response, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {

		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		// Validation runs before any action; on errors the view is rendered directly, with no
		// redirect, so the binding errors stay visible.
		validator.validate(qb, errors);

		if (errors.hasErrors()) {
			return "/emdt/editQuery";
		}

		HttpSession session = request.getSession();

		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");

		FormDomain formDomain = app.getFormDomain();
		
		String action = qb.getActionHint();

		if ("save".equals(action)) {

			List<QueryFieldMatch> newMatches = new ArrayList<QueryFieldMatch>(qb.getMatches().size());

			// Puts the edited selected match in place of the stored match with the same id,
			// keeping list order; the other matches are copied unchanged.
			if (qb.getSelectedQFMId() != null) {

				for (QueryFieldMatch match : qb.getMatches()) {
					if (Objects.equals(match.getId(), qb.getSelectedMatch().getId())) {
						newMatches.add(qb.getSelectedMatch());
					} else {
						newMatches.add(match);
					}
				}
				qb.setMatches(newMatches);

			}

			queryBuilderService.saveQueryBuilder(qb);
			redirectAttributes.addFlashAttribute("message", "query saved successfully");

		} else if ("addNewMatch".equals(action)) {

			// After saving, this redirects to a plain GET carrying the id, so the page is rebuilt
			// from storage with the newly added matches.
			if (qb.shouldAddAllFields()) {
				qb.appendAllFields(formDomain);
			} else {
				qb.appendNewMatch();
				qb.addGroupingCode();
			}

			queryBuilderService.saveQueryBuilder(qb);
			redirectAttributes.addFlashAttribute("message", "field added successfully");

			return "redirect:editQueryBuilder.form?queryBuilderId=" + qb.getId();

		} else if ("move".equals(action)) {

			// matchesOrder is a list of "id=position" pairs with 1-based positions. For example,
			// "7=2,3=1" puts match 3 at index 0 and match 7 at index 1. A slot that no pair names
			// stays null, and a position beyond the list size throws
			// ArrayIndexOutOfBoundsException.
			String matchesOrderMap = request.getParameter("matchesOrder");

			if (StringUtils.isNotEmpty(matchesOrderMap)) {
				QueryFieldMatch[] newMatches = new QueryFieldMatch[qb.getMatches().size()];

				String delimiter = ",";
				String[] temp = matchesOrderMap.split(delimiter);

				String[] temp1;

				for(String order : temp){

					delimiter = "=";
					temp1 = order.split(delimiter);

					for (QueryFieldMatch match : qb.getMatches()) {
						if (StringUtils.isNotEmpty(temp1[0]) && match.getId() == Integer.parseInt(temp1[0])) {
							newMatches[Integer.parseInt(temp1[1])-1] = match;
							break;
						}
					}
				}

				qb.setMatches(Arrays.asList(newMatches));
				queryBuilderService.saveQueryBuilder(qb);
				redirectAttributes.addFlashAttribute("message", "query Re-ordered successfully");
			}
			
		} else if ("remove".equals(action)) {

			// Grouping codes are removed before the matches, and the selection is cleared only
			// after the save.
			qb.removeGroupingCode();
			qb.removeMatches();

			queryBuilderService.saveQueryBuilder(qb);
			qb.setSelectedQFMId(null);
			redirectAttributes.addFlashAttribute("message", "query removed successfully");

		} else if ("createCopy".equals(action)) {

			// The original is saved first so the copy starts from its stored state; the copy gets
			// a "Copy of " prefix on its description, and the user lands on the query list.
			queryBuilderService.saveQueryBuilder(qb);

			QueryBuilder copy = queryBuilderService.createCopy(qb);

			copy.setDescription( "Copy of " + copy.getDescription());

			queryBuilderService.saveQueryBuilder(copy);

			redirectAttributes.addFlashAttribute("queryBuilder", qb);

			return "redirect:/emdt/queries.jsp";
		}

		// Every other path sets the flag and flashes qb, so the GET after the redirect shows this
		// object instead of rebuilding it.
		qb.setPrgRedirect(true);

		redirectAttributes.addFlashAttribute("queryBuilder", qb);

		return "redirect:" + redirectUrl;
	}

}
