/*
 * Serves the admin page that edits a named list of key/value pairs, keeping a ListForm in the
 * session between requests. The GET handler rebuilds the form from the domain, name and
 * selectedPairId request parameters through reset, unless the request follows a submit's redirect,
 * in which case it only clears the prgRedirect flag. The POST handler branches on the method
 * request parameter. The save, move, add and delete actions each persist the list through
 * NamedListService, most of them write audit records, and save, add and delete optionally push the
 * change to the export database. Every path that completes clears the list's cache entry in
 * ListSession and redirects, while a duplicate key or an export failure re-renders the edit view
 * with a global error.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.ExportException;
import com.ralvovio.emdt.export.ListExportService;
import com.ralvovio.emdt.export.ListItemExportService;
import com.ralvovio.emdt.export.ListPair;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.Pair;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.admin.struts.forms.ListForm;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
 * Editing NamedLists.
 */
@SessionAttributes("listForm")
@Controller
public class EditListController {

	private static final Logger log = LoggerFactory.getLogger(EditListController.class);

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private NamedListService namedListService;

	/**
	 * Recovers when the expected session form is absent by redirecting to the same URL and query
	 * string, flashing a fresh ListForm so the repeated request finds one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("listForm", new ListForm());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("listForm")
	public ListForm createListForm() {
		return new ListForm();
	}

	/**
	 * This method does the data to be displayed on page on Get request
	 * 
	 * @param modelMap
	 * @param request
	 * @param listForm
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/editList.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("listForm") ListForm listForm) throws Exception {
		// onSubmit sets prgRedirect just before its redirect, so the GET that follows keeps the
		// flashed form, with its list and errors, instead of reloading it.
		if (!listForm.isPrgRedirect()) {
			// not a prgRedirect request, clean up form
			listForm = new ListForm();
			reset(request, listForm);
			// The new form must be put into the model explicitly, since reassigning the parameter
			// alone would leave the model, and so the session, holding the old instance.
			modelMap.put("listForm", listForm);
		}
		else {
			// it is a prgRedirect request, just reset the flag
			listForm.setPrgRedirect(false);
		}

		return "/admin/editList";
	}

	/**
	 * This method saves and gets the list on Post request
	 * 
	 * @param listForm
	 * @param request
	 * @param errors
	 * @param redirectAttributes
	 * @return
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/editList.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("listForm") final ListForm listForm, HttpServletRequest request,
			BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		// This redirect target is used only by the move, add and delete paths; save builds its own
		// URL from the list's domain and name.
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		HttpSession httpSession = request.getSession();
		// The emdt session object supplies three things used below: the auto-export switch, the
		// properties given to the export services, and the current user id written to every audit
		// record.
		EMDTApplication emdt = (EMDTApplication) httpSession.getAttribute("emdt");
		boolean autoExportEnabled = emdt.isAutoExportEnabled();
		Properties properties = emdt.getProperties();
		String action = request.getParameter("method");
		if (action.equals("save")) {
			NamedList list = listForm.getNamedList();

			NamedList namedListOld = null;
			String oldKey = null;
			String oldValue = null;
			// A non-empty form name means an existing list. The stored copy is loaded and the
			// submitted pair list is rebuilt from its pairs. An empty name means a new list, whose
			// name is copied into the form so the cache key and redirect below can use it.
			if (StringUtils.isNotEmpty(listForm.getName())) {
				namedListOld = namedListService.load(listForm.getDomain(), listForm.getName());
				List<Pair> pairs = new ArrayList<Pair>(list.getPairs().size());
				// With no pair selected, listIndex carries comma-separated pair ids in the new
				// order, and the matching stored pairs are collected in that order. For example,
				// "7,3" over stored pairs 3 and 7 yields [7, 3]. Ids that match no stored pair are
				// dropped, and a non-numeric id throws NumberFormatException.
				if (listForm.getSelectedPairId() == null) {
					String listIndex = request.getParameter("listIndex");
					String delimiter = ",";
					String[] temp = listIndex.split(delimiter);
					for (String listid : temp) {
						for (Pair pair : namedListOld.getPairs()) {
							if (pair.getId().intValue() == Integer.parseInt(listid)) {
								pairs.add(pair);
								break;
							}
						}
					}

				}
				else {
					// With a pair selected, every stored pair is kept in its order, and only the
					// one whose id matches has its key, value and hospital filter code replaced.
					// Its earlier key and value are kept for the audit comparison below.
					for (Pair pair : namedListOld.getPairs()) {
						if (pair.getId().intValue() == listForm.getSelectedPairId().intValue()) {
							oldKey = pair.getFirst();
							oldValue = pair.getSecond();
							pair.setFirst(listForm.getSelectedKey());
							pair.setSecond(listForm.getSelectedValue());
							pair.setFilterHospitalCode(listForm.getSelectedfilterHospitalCode());
						}
						pairs.add(pair);
					}
				}
				list.setPairs(pairs);

			}
			else {
				listForm.setName(list.getName());
			}
			namedListService.saveOrUpdate(list);
			// update stays true only while no pair's key or value differs. As a result, the
			// general "List Updated" record is written only when no per-item change was logged,
			// which includes saving a new list.
			boolean update = true;
			if (namedListOld != null) {
				for (Pair oldPairs : namedListOld.getPairs()) {
					Pair newPairs = list.getPairById(oldPairs.getId());
					// The saved list holds the same pair objects that were read from namedListOld,
					// so their current key and value already match. Only the edited pair, compared
					// against the key and value captured before the edit, can show a difference.
					boolean edited = oldPairs.getId().equals(listForm.getSelectedPairId());
					String oldFirst = edited ? oldKey : oldPairs.getFirst();
					String oldSecond = edited ? oldValue : oldPairs.getSecond();
					if (newPairs.getFirst().equals(oldFirst)
							&& newPairs.getSecond().equals(oldSecond)) {
						continue;
					}
					update = false;
					// Key and value changes are audited separately, so one edit that changes both
					// produces two records.
					if (!newPairs.getFirst().equals(oldFirst)) {
						String actionAudit = "List Item Key Modified";
						String msg = "List " + list.getName() + " modified. List Item Key changed from "
								+ oldFirst + " to " + newPairs.getFirst();
						Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null,
								actionAudit, msg, "EMDT", null);
					}
					if (!newPairs.getSecond().equals(oldSecond)) {
						String actionAudit = "List Item Value Modified";
						String msg = "List " + list.getName() + " modified. List Item Value changed from "
								+ oldSecond + " to " + newPairs.getSecond();
						Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null,
								actionAudit, msg, "EMDT", null);
					}

				}

			}
			if (update) {
				String actionAudit = "List Updated";
				String msg = "List Updated,with name " + list.getName();
				Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null, actionAudit,
						msg, "EMDT", null);

			}
			redirectAttributes.addFlashAttribute("successMsg", "Saved");
			// The export runs only after the database save, so on an export failure the database
			// change stands; the view is re-rendered with an error after dropping the cached copy.
			try {
				if (autoExportEnabled) {
					exportList(properties, list);
				}
			}
			catch (ExportException e) {
				log.error("Problem saving list: " + e.getMessage());
				errors.reject("error", "Problem saving list");
				ListSession.getListManager().clearListCacheEntry(listForm.getDomain(), listForm.getName());
				return "/admin/editList";
			}
			// The selection is cleared before redirecting. prgRedirect is left unset, so the GET
			// rebuilds a fresh form from the domain and name in the query string.
			resetSelectedPair(listForm);
			ListSession.getListManager().clearListCacheEntry(listForm.getDomain(), listForm.getName());
			return "redirect:/admin/editList.form" + "?domain="
					+ listForm.getNamedList().getDomain() + "&name="
					+ listForm.getNamedList().getName();
		}
		// The remaining actions work on the stored list and set it back on the form, discarding
		// any pairs bound from the request.
		NamedList list = namedListService.load(listForm.getDomain(), listForm.getName());
		listForm.setNamedList(list);
		if (action.equals("move")) {
			// moveId and moveAmount must be integer strings; movePair is given the pair id and the
			// offset.
			int id = Integer.parseInt(request.getParameter("moveId"));
			int amount = Integer.parseInt(request.getParameter("moveAmount"));
			list.movePair(id, amount);
			namedListService.saveOrUpdate(list);
		}
		else if (action.equals("add")) {
			// A non-null value for the new key means the key is already present. The list is then
			// left unchanged and the view shows the duplicate error.
			String existingValue = list.getValue(listForm.getNewKey());
			if (existingValue != null) {
				log.info("List already has this key");
				errors.reject("error",
						"This list already contains an item with that 'Key', and duplicates are not allowed.");
				return "/admin/editList";
			}

			log.debug("Adding new pair to list");
			// A non-empty hospital code creates a pair restricted to that code and flashes
			// listFilter as "local" for the redirected page.
			if (StringUtils.isNotEmpty(listForm.getFilterHospitalCode())) {
				list.getPairs().add(
						new Pair(listForm.getNewKey(), listForm.getNewValue(), listForm
								.getFilterHospitalCode()));
				redirectAttributes.addFlashAttribute("listFilter", "local");
			}
			else {
				list.getPairs().add(new Pair(listForm.getNewKey(), listForm.getNewValue()));
			}
			namedListService.saveOrUpdate(list);
			log.debug("Pair added");
			// reset list add form data
			listForm.setNewKey(null);
			listForm.setNewValue(null);
			// The add path records its audit entry under the action name "List Created".
			String editListAction = "List Created";
			String listEditMsg = "List Item Added,toList Name: " + list.getName();
			Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null, editListAction,
					listEditMsg, "EMDT", null);
			try {
				if (autoExportEnabled) {
					exportList(properties, list);
				}
			}
			catch (ExportException e) {
				log.error("Unable to sync record with export db: " + e.getMessage());
				errors.reject(" Unable to sync record with export db ");
				ListSession.getListManager().clearListCacheEntry(listForm.getDomain(), listForm.getName());
				return "/admin/editList";
			}
		}
		else if (action.equals("delete")) {
			// The deletion record must be built before the removal. prepareListPairs reads the
			// pair from the form's list, which is this same list object, and would no longer find
			// it afterwards.
			List<ListPair> listItemsForDeletion = prepareListPairs(listForm);
			Integer selectedPairId = listForm.getSelectedPairId();
			list.getPairs().remove(list.getPairById(selectedPairId));
			namedListService.saveOrUpdate(list);
			try {
				EDMTExportService<ListPair> listExpoService = new ListItemExportService(
						properties);
				// The export service is created on every delete, but it is only called when
				// auto-export is enabled; a failure returns the edit view after the database
				// removal has already been saved.
				if (autoExportEnabled) {
					listExpoService.delete(listItemsForDeletion);
				}
			}
			catch (ExportException e) {
				errors.reject(" Unable to sync record with export db");
				ListSession.getListManager().clearListCacheEntry(listForm.getDomain(), listForm.getName());
				return "/admin/editList";
			}

			String itemDelAction = "List Created";
			String itemDelMsg = "List Item Deleted,from list " + list.getName();
			Auditor.logAuditRecords(emdt.getCurrentUser().getId(), null, itemDelAction,
					itemDelMsg, "EMDT", null);
		}
		// All non-save actions converge here. The selection is cleared, the cache entry is dropped
		// and the form is refilled from the request before being flashed with prgRedirect set, so
		// the following GET shows it unchanged.
		resetSelectedPair(listForm);
		ListSession.getListManager().clearListCacheEntry(listForm.getDomain(), listForm.getName());
		reset(request, listForm);
		listForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("listForm", listForm);
		return "redirect:" + redirectUrl;
	}

	/**
	 * Sends the whole list, as it now stands, to the export store through ListExportService built
	 * from the application properties.
	 */
	private void exportList(Properties properties, NamedList list) {
		EDMTExportService<NamedList> listExpoService = new ListExportService(properties);
		listExpoService.saveOrUpdate(list);
	}

	/**
	 * Builds the single-item payload for the export delete, carrying the list name and the
	 * selected pair's key and value. This requires the selected id to exist in the form's list.
	 */
	private List<ListPair> prepareListPairs(ListForm form) {
		List<ListPair> listofPairsforDeletion = new ArrayList<ListPair>();
		Integer selectedPairId = form.getSelectedPairId();
		NamedList list = form.getNamedList();
		ListPair listpair = new ListPair();
		listpair.setListName(list.getName());
		Pair pair = list.getPairById(selectedPairId);
		listpair.setFirst(pair.getFirst());
		listpair.setSecond(pair.getSecond());
		listofPairsforDeletion.add(listpair);
		return listofPairsforDeletion;
	}

	/**
	 * This method ensures that the editList form is populated with
	 * relevant information.
	 * 
	 * @param request
	 * @param listForm
	 */
	public void reset(HttpServletRequest request, ListForm listForm) {
		// domain, name and selectedPairId are read straight from the request parameters.
		String domain = request.getParameter("domain");
		String selectedPairId = request.getParameter("selectedPairId");

		// An absent or empty domain falls back to "EMDT".
		if (StringUtils.isEmpty(domain)) {
			domain = "EMDT";
		}

		listForm.setDomain(domain);

		String name = request.getParameter("name");
		listForm.setName(name);
		NamedList namedList = namedListService.load(domain, name);
		// When an id is given, the first pair with that id is copied into the selection fields. An
		// id that matches no pair leaves those fields as they were, and a non-numeric id throws
		// NumberFormatException.
		if (StringUtils.isNotEmpty(selectedPairId)) {
			for (Pair pair : namedList.getPairs()) {
				if (pair.getId().intValue() == Integer.parseInt(selectedPairId)) {
					listForm.setSelectedPairId(pair.getId());
					listForm.setSelectedKey(pair.getFirst());
					listForm.setSelectedValue(pair.getSecond());
					listForm.setSelectedfilterHospitalCode(pair.getFilterHospitalCode());
					break;
				}
			}
		}
		else {
			resetSelectedPair(listForm);
		}
		listForm.setNamedList(namedList);
		// get list of hospitals from database
		List<Hospitals> hospitalsList;
		// All hospitals are loaded on every reset for the hospital filter choices on the page.
		hospitalsList = this.hospitalsService.getAllHospitals();
		listForm.setHospitalsList(hospitalsList);

	}

	/**
	 * Resets selected pair attributes after operation is performed
	 * 
	 * @param listForm
	 */
	private void resetSelectedPair(ListForm listForm) {
		// All four selection fields are cleared together so that no stale edit carries over into
		// the next form submission.
		listForm.setSelectedPairId(null);
		listForm.setSelectedKey(null);
		listForm.setSelectedValue(null);
		listForm.setSelectedfilterHospitalCode(null);
	}
}
