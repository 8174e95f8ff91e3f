/*
 * Admin page that picks one of several inventory reports, with its selection form kept in the HTTP
 * session as "inventorySelectionForm". A POST reads the "method" request parameter and asks
 * FormAndListInventoryService for the matching TableModel. It then passes that model, the form and
 * the name of the page to show as flash attributes and redirects to the same URL. The GET after
 * that redirect sees the form's flag and returns the flashed view name instead of the selection
 * page. The group and form choices come from the form domain of the session's EMDT application,
 * and both handlers require the ROLE_ADMIN grant.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.jsp.TableModel;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.InventorySelectionForm;
import com.ralvovio.webapp.services.FormAndListInventoryService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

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
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("inventorySelectionForm")
@Controller
public class InventorySelectionController {

	/**
	 * View names used by the handlers; all but formView are reached only through the "view" flash
	 * attribute set in onSubmit.
	 */
	private String formView = "/admin/inventorySelect";
	private String formInventoryView = "/admin/formInventory";
	private String noListInventory = "/admin/noListInventory";
	private String emptyListInventory = "/admin/emptyListInventory";
	private String usageInventory ="/admin/usageInventory";
	private String formUsageInventory ="/admin/formUsageInventory";

	@Autowired
	private FormAndListInventoryService formAndListInventoryService;

	/**
	 * Raised when the session-scoped form has expired; the redirect back to the same URL carries a
	 * new form so the retry has one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("inventorySelectionForm", new InventorySelectionForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("inventorySelectionForm")
	public InventorySelectionForm createInventorySelectionForm() {
		return new InventorySelectionForm();
	}


	@RequestMapping(value = "/admin/inventorySelection.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("inventorySelectionForm") InventorySelectionForm inventorySelectionForm) throws Exception {
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		// The "view" entry is in the model only on the GET that follows onSubmit's redirect, so
		// this branch shows whichever page that POST chose.
		if (inventorySelectionForm.isPrgRedirect()) {
			inventorySelectionForm.setPrgRedirect(false);
			// user returned to the form and we have a view
			return (String)modelMap.get("view");
		}
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		// A new form has no group chosen, so reset fills in every group and every form.
		inventorySelectionForm = new InventorySelectionForm();
		reset(inventorySelectionForm, app.getFormDomain());
		modelMap.put("inventorySelectionForm", inventorySelectionForm);

		return formView;
	}

	@RequestMapping(value = "/admin/inventorySelection.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("inventorySelectionForm") final InventorySelectionForm isf, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}

		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		String action = request.getParameter("method");
		String view = null;
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");

		// Only the form inventory report uses the user's group and form choice; the other reports
		// take no arguments.
		if (action.equals("formInventory")) {
			TableModel tm = formAndListInventoryService.getFormInventory(isf.getFiGroup(), isf.getFiForm());
			redirectAttributes.addFlashAttribute("tableModel", tm);
			view = formInventoryView;
		}
		else if (action.equals("noListDefined")) {
			TableModel tm = formAndListInventoryService.getNoListDefinedInventory();
			redirectAttributes.addFlashAttribute("tableModel", tm);
			view = noListInventory;
		}
		else if (action.equals("emptyList")) {
			TableModel tm = formAndListInventoryService.getEmptyListInventory();
			redirectAttributes.addFlashAttribute("tableModel", tm);
			view = emptyListInventory;
		}
		else if (action.equals("listUsage")) {
			TableModel tm = formAndListInventoryService.getListUsageInventory();
			redirectAttributes.addFlashAttribute("tableModel", tm);
			view = usageInventory;
		}
		else if (action.equals("formUsage")) {
			TableModel tm = formAndListInventoryService.getFormUsageInventory();
			redirectAttributes.addFlashAttribute("tableModel", tm);
			view = formUsageInventory;
		}
		else if (action.equals("updateSelection")) {
			reset(isf, app.getFormDomain());
			view = formView;
		}

		// Set on every path so the following GET returns the flashed view instead of rebuilding
		// the form.
		isf.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("inventorySelectionForm", isf);
		redirectAttributes.addFlashAttribute("view", view);
		
		return "redirect:" + redirectUrl;
	}

	/**
	 * Fills the choice lists from the form domain. With no group chosen, the lists hold every
	 * FormGroup and every FormDefinition. With a group chosen, that group is looked up by the
	 * fiGroup value and only its forms are listed, while the group list keeps what it already
	 * held.
	 */
	private void reset(InventorySelectionForm inventorySelectionForm, FormDomain formDomain) {

		if (StringUtils.isEmpty(inventorySelectionForm.getFiGroup())) {
			inventorySelectionForm.setFormGroups(formDomain.find(FormGroup.class));
			inventorySelectionForm.setForms(formDomain.find(FormDefinition.class));
		}
		else {
			FormGroup grp = (FormGroup)formDomain.find(inventorySelectionForm.getFiGroup());
			inventorySelectionForm.setForms(grp.find(FormDefinition.class));
		}
	}
	
}
