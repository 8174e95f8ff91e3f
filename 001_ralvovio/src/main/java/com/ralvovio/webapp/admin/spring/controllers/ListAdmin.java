/*
 * Admin page for named lists of the "EMDT" domain, where ticked lists can be deleted, lists
 * imported from an uploaded file, or ticked lists exported as an XML download. The page's bean is
 * held in the HTTP session as "listAdminBean", and both handlers require the ROLE_ADMIN grant on
 * the WebApp session object. A POST picks its action by which of the "delete", "import" or
 * "export" parameters is present. Delete and import are audited, after which the lists are
 * reloaded and the bean is flashed with its redirect flag set so the next GET shows it unchanged.
 * Export answers the POST itself without redirecting.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.export.EDMTExportService;
import com.ralvovio.emdt.export.ListExportService;
import com.ralvovio.entities.NamedList;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.NamedListContainer;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.ListAdminBean;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.NamedListService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.util.List;

import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("listAdminBean")
@Controller
public class ListAdmin {

	private static final Logger log = LoggerFactory.getLogger(ListAdmin.class);
	
	@Autowired
	private NamedListService namedListService;

	/**
	 * Raised when the session-scoped bean has expired; the redirect to the same URL carries a new
	 * bean so the retry finds one.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {

		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);

		redirectAttributes.addFlashAttribute("listAdminBean", new ListAdminBean());
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("listAdminBean")
	public ListAdminBean listAdminBean() {
		return new ListAdminBean();
	}

	@RequestMapping(value = "/admin/listAdmin.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("listAdminBean") ListAdminBean bean) throws Exception {

		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}

		// Only the GET following this controller's redirect keeps the flashed bean; clearing the
		// flag makes a reload fetch the lists again.
		if(!bean.isPrgRedirect()) 
		{
			bean = new ListAdminBean();
			reset(bean);
			modelMap.put("listAdminBean", bean);
		}
		else {
			bean.setPrgRedirect(false);
		}
		
		return "/admin/listAdmin";
	}
	
	private void reset(ListAdminBean bean) {
		
		// Called after every delete or import as well, so the page shows the lists as they are
		// after the change.
		List<NamedList> namedLists = namedListService.listByDomain("EMDT");
		bean.setNamedLists(namedLists);
	}

	@RequestMapping(value = "/admin/listAdmin.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("listAdminBean") final ListAdminBean bean, HttpServletRequest request, HttpServletResponse response, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		
		if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		Integer userId=app.getCurrentUser().getId();
		// Checked in this order, so a request carrying several of these parameters only deletes;
		// with none of them the lists are just reloaded and the page redirected.
		if (request.getParameter("delete") != null)
		{
			delete(bean, app, request);
			//AUDITING
            ListManager lm = ListSession.getListManager();
			String listDelAction = "Named Lists Deleted";
			String listDelMsg = "List deleted";
			Auditor.logAuditRecords(userId, null, listDelAction,  listDelMsg, "EMDT", null);
        
		}
		else if (request.getParameter("import") != null)
		{
			int count = importLists(bean);
			// Flashed so the page after the redirect can report how many lists were imported.
			redirectAttributes.addFlashAttribute("importCount", count);
			//AUDITING
			String listImportAction = "Named Lists Imported";
			String listimportMsg="List Imported,"+"Number of lists"+ count;
			Auditor.logAuditRecords(userId, null, listImportAction,  listimportMsg, "EMDT", null);
			
		}
		else if (request.getParameter("export") != null)
		{
			// Returns at once, skipping the reload and redirect, because export either writes its
			// result to the response or re-renders the page when nothing is ticked.
			return export(bean, request, response);
		}

		reset(bean);
		
		bean.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("listAdminBean", bean);
		
		return "redirect:" + redirectUrl;
	}

	@InitBinder
	public void dataBinding(ServletRequestDataBinder binder) {
		// Lets an uploaded multipart file bind to byte[] bean properties as the file's bytes.
		binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
	}

	private String export(ListAdminBean bean, HttpServletRequest request, HttpServletResponse response) {
		String[] selected = bean.getSelected();
		// With no selection no file is produced and the page is rendered directly.
		if (selected != null && selected.length > 0)
		{
			List<NamedList> lists = namedListService.load(ArrayUtils.toInteger(selected), true);
			NamedListContainer c = new NamedListContainer();
			for (NamedList nl : lists)
				c.getNamedLists().add(new NamedList(nl));

			ModelMap model = new ModelMap();
			model.put("data", c);
			model.put("filename", "lists.xml");
			try
			{
				// The model carries the container under "data" and the download name "lists.xml";
				// any failure is logged and rethrown unchecked so the request fails.
				SerialiseContextXSLTView.createXsltSource(model, response);
			}
			catch (Exception e) {
				log.error("Failed to export named lists", e);
				throw new IllegalStateException("Failed to export named lists", e);
			}
			// Since onSubmit takes HttpServletResponse as an argument, a null view name makes
			// Spring MVC render no view and leaves the response as createXsltSource left it.
			return null;
		}
		return "/admin/listAdmin";
	}

	private int importLists(ListAdminBean bean) throws MappingException, MarshalException, ValidationException {
		ListManager lm;

		MultipartFile file = bean.getDocument();

		// A null result means there is nothing to import and gives a count of 0.
		List<NamedList> list = namedListService.getNamedListsFromFile(file);
		if (list != null)
		{
			lm = ListSession.getListManager();
			// Each list's cache entry is dropped by domain and name before the import, so later
			// reads do not get the old cached contents.
			for (NamedList nl : list) lm.clearListCacheEntry(nl.getDomain(), nl.getName());
			// The service's return value is the count flashed back to the page.
			return namedListService.importNamedLists(list, true);
		}

		return 0;
	}

	private void delete(ListAdminBean form, EMDTApplication emdtApplication, HttpServletRequest request) {
		ListManager lm = ListSession.getListManager();

		if (form.getSelected() != null) {
			Integer[] ids = ArrayUtils.toInteger(form.getSelected());
			// The lists are fetched before lm.delete so that their domain and name, needed to
			// clear the cache, and the objects passed to the export deletion are still available.
			List<NamedList> namedLists = lm.getListNamesOnId(ids, false);
			for (NamedList nl : namedLists) {
				lm.clearListCacheEntry(nl.getDomain(), nl.getName());
				if (log.isDebugEnabled()) {
					log.info("Deleting list: " + nl.getName());
				}
			}
			lm.delete(ids);
			EDMTExportService<NamedList> emdtExportService = new ListExportService(emdtApplication.getProperties());
			// The reporting export is only touched when auto export is enabled for this
			// application, and it is given the same lists fetched above.
			if (emdtApplication.isAutoExportEnabled())
			{
				emdtExportService.delete(namedLists);
				if (log.isDebugEnabled()) {
					log.info("Lists deleted in reporting export");
				}
			}
		}

	}

}
