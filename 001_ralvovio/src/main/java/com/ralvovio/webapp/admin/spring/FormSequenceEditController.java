package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.services.FormSequenceService;
import com.ralvovio.entities.FormSequence;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.spring.validators.FormSequenceValidator;
import com.ralvovio.webapp.exception.FormSequenceProcessException;

import jakarta.servlet.http.HttpServletRequest;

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
 * Controller class for handling the form sequence edit page. It deals with
 * creating new form sequence, editing existing one.
 * 
 */

@SessionAttributes("formSequence")
@Controller
public class FormSequenceEditController {

	private static final Logger log = LoggerFactory
			.getLogger(FormSequenceListController.class);

	@Autowired
	private FormSequenceService formSequenceService;

	@Autowired
	private FormSequenceValidator validator;

	
	/**
	 * Handler for the HttpSessionRequiredException. For this case of HttpSessionRequiredException
	 * this occurs if you return a redirect and your GET handler has the @ModelAttribute parameter
	 * and it's absent in the redirect command line URL listed in the browser.
	 * One way to solve this is to put the @ModelAttribute object to the redirectAttributes 
	 * so that it won't lost from the model during redirect.
	 * @param request
	 * @param redirectAttributes
	 * @return
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	public String handleException(HttpServletRequest request, final RedirectAttributes redirectAttributes) {
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		redirectAttributes.addFlashAttribute("formSequence", new FormSequence());
		return "redirect:" + redirectUrl;
	}
	
	/**
	 * Returns the formsequence object to the View Model. This method will take
	 * care of showing the intitial blank page for creation of new form sequence
	 * as well as while editing an existing form sequence.
	 * 
	 * @return FormSequence
	 */

	@ModelAttribute("formSequence")
	public FormSequence createFormSequence() {
		return new FormSequence();
	}

	@RequestMapping(value = "/admin/formSequenceEdit.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			@ModelAttribute("formSequence") FormSequence formSequence) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}

		if (!formSequence.isPrgRedirect()) {
			formSequence = new FormSequence();
			String formSequenceEditId = request.getParameter("formSequenceEditId");
			log.debug("Requested form sequence Id:" + formSequenceEditId);
			Integer formSequenceIdToEdit = null;
			if (formSequenceEditId != null) {
				formSequenceIdToEdit = Integer.parseInt(formSequenceEditId);
			}

			if (formSequenceIdToEdit != null) {
				// loads the form sequence which needs to be edited
				formSequence = formSequenceService
						.getFormSequence(formSequenceIdToEdit);

			} else {
				formSequence = new FormSequence();
			}
			log.debug("Returning form sequence:" + formSequence);

			modelMap.put("formSequence", formSequence);
		} else {
			formSequence.setPrgRedirect(false);
		}

		return "/admin/formSequenceEdit";
	}

	/**
	 * Handles the post request for form sequence creation or editing and
	 * redirects back to the edit page.
	 * 
	 * @param formSequence
	 * @param request
	 * @param errors
	 * @return path for the view view
	 * @throws Exception
	 */
	@RequestMapping(value = "/admin/formSequenceEdit.form", method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("formSequence")
						final FormSequence formSequence, BindingResult errors,
						HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		
		String redirectUrl = RequestUtils.prepareRedirectUrl(request);
		
		validator.validate(formSequence, errors);
		if (errors.hasErrors()) {
			return "/admin/formSequenceEdit";
		}

		log.debug("Submitting the form sequence for processing...");
		try {
			// a new form sequence starts with 1 as its current value
			if(formSequence.getId() == null){
				formSequence.setCurrentValue(1);
			}
			if(formSequenceService.isDuplicateFormSequence(formSequence)){
				errors.reject("saveError", "There is another form sequence with the same name.");
				return "/admin/formSequenceEdit";
			}
			formSequenceService.saveOrUpdate(formSequence);
			redirectAttributes.addFlashAttribute("formSequenceSaved", "The form Sequence [Name:"+formSequence.getName()+"] was saved successfully.");
		} catch (FormSequenceProcessException e) {
			log.error(e.getMessage(), e);
			errors.reject("saveError", e.getMessage());
			return "/admin/formSequenceEdit";
		}
		formSequence.setPrgRedirect(true);
		redirectAttributes.addFlashAttribute("formSequence", formSequence);
		return "redirect:" + redirectUrl;
	}

}
