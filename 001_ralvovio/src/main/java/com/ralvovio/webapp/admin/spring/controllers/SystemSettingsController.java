package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.emdt.struts.forms.SystemSettingsForm;
import com.ralvovio.entities.security.SystemOptionsKeyValue;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.service.SystemSettingsService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Controller to handle the System Options Settings
 */
@SessionAttributes( { "systemSettingsForm" })
@Controller
public class SystemSettingsController{

	@Autowired
	private SystemSettingsService systemSettingsService;

	/**
	 * This is use in case of pages is directly accessed
	 * without going through request flow. i.e back from
	 * browser
	 * which might result in a session loss
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("systemSettingsForm", new SystemSettingsForm());
		// Redirect to initial page.
		return "redirect:" + redirectUrl;
	}

	@ModelAttribute("systemSettingsForm")
	public SystemSettingsForm createSystemSettingsForm() {

		return new SystemSettingsForm();
	}

	/**
	 * Build a a JSP page using SystemSettingsForm bean and send it through JSPform.
	 */
	@RequestMapping(value="/admin/systemSettings.form", method={RequestMethod.GET})
	protected String formBackingObject(
			ModelMap modelMap,
			HttpServletRequest request,
			@ModelAttribute("systemSettingsForm") SystemSettingsForm systemSettingsForm) throws Exception {

		if (!((WebApp)(request.getSession().getAttribute("webapp"))).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		//if not redirected from prg return form as normal
		if (!systemSettingsForm.isPrgRedirect()) {

			systemSettingsForm = new SystemSettingsForm();
			getSystemSettingsFormDetails(request, systemSettingsForm);
			modelMap.put("systemSettingsForm", systemSettingsForm);
		} else {
			systemSettingsForm.setPrgRedirect(false);
		}

		return "/admin/systemSettings";
	}

	/**
	 * Handle form submission.
	 * 
	 * @return redirect back to the settings page.
	 */
	@RequestMapping(value="/admin/systemSettings.form", method={RequestMethod.POST})
	protected String onSubmit(
			@ModelAttribute("systemSettingsForm") final SystemSettingsForm systemSettingsForm,
			HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {

		if (!((WebApp)(request.getSession().getAttribute("webapp"))).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);

		Integer[] selectedSystemOptions = systemSettingsForm.getSelectedSystemOptions();
		systemSettingsService.save(selectedSystemOptions);
		redirectAttributes.addFlashAttribute("saveSuccessMessage", "System Messaging Settings is saved.");
		getSystemSettingsFormDetails(request, systemSettingsForm);
		redirectAttributes.addFlashAttribute("systemOptionKeyValueList",  request.getAttribute("systemOptionKeyValueList"));
		systemSettingsForm.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("systemSettingsForm", systemSettingsForm);

		return "redirect:" + redirectUrl;

	}

	/**
	 * Loads the active system options, marks the enabled ones as selected in the form
	 * and exposes the option list as a request attribute.
	 */
	private void getSystemSettingsFormDetails(HttpServletRequest request, SystemSettingsForm systemSettingsForm){

		List<SystemOptionsKeyValue> systemOptionKeyValueList = systemSettingsService.getActiveSystemOptionsKeyValue();

		List<Integer> selectedSystemOptions = new ArrayList<Integer>();
		for(SystemOptionsKeyValue systemOptionKeyValue : systemOptionKeyValueList){
			if(systemOptionKeyValue.isEnabled()){
				selectedSystemOptions.add(systemOptionKeyValue.getId());
			}
		}
		systemSettingsForm.setSelectedSystemOptions(selectedSystemOptions.toArray(new Integer[selectedSystemOptions.size()]));
		request.setAttribute("systemOptionKeyValueList", systemOptionKeyValueList);
	}

}
