/*
 * Shows the form sequence list to admin users and can delete one sequence first. A GET with a
 * deleteId parameter parses the id, deletes that sequence, and puts a success or error message
 * into request attributes. All sequences are then loaded into the model, so the list shown already
 * reflects the deletion.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.services.FormSequenceService;
import com.ralvovio.entities.FormSequence;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.exception.FormSequenceProcessException;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Controller for form sequence list
 * 
 */

@Controller
public class FormSequenceListController{

	private static final Logger log = LoggerFactory.getLogger(FormSequenceListController.class);

	@Autowired
	private FormSequenceService formSequenceService;

	
	@RequestMapping(value = "/admin/formSequenceList.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap,
			HttpServletRequest request) throws Exception {
		if (!((WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}

		// Deletion runs before loading so the removed sequence is not listed.
		checkAndDeleteFormSequence(request);
		
			List<FormSequence> formSequences = formSequenceService.getAllFormSequences();
			log.debug("Exiting handleRequestInternal(forwarding to exportFormDef)");
			modelMap.put("formSequences", formSequences);
		return "/admin/formSequenceList";
	}

	private void checkAndDeleteFormSequence(HttpServletRequest request) {
		log.debug("Entering checkAndDeleteFormSequence");
		String deleteId = request.getParameter("deleteId");

		if (deleteId != null) {

			// -1 is the no-delete sentinel: "abc" raises NumberFormatException, sets an error and
			// leaves -1, so nothing is deleted; "-5" parses but is also skipped, with no message.
			Integer idToDelete = -1;
			try {
				idToDelete = Integer.parseInt(deleteId);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				request.setAttribute("deletionError",
						"Please select a Form Sequence Id to delete.");
			}

			if (idToDelete > -1) {
				try {
					// The service returns the deleted sequence's name for the success message; a
					// FormSequenceProcessException message is shown as the deletion error.
					String formSequenceDeletedName = formSequenceService
							.deleteFormSequence(idToDelete);
					request.setAttribute("deletionSuccess",
							"The form Sequence has been deleted. Form sequence:"
									+ formSequenceDeletedName);
				} catch (FormSequenceProcessException e) {
					request.setAttribute("deletionError", e.getMessage());
					log.error(e.getMessage(), e);
				}
			}
		}
		log.debug("Exiting checkAndDeleteFormSequence");
	}
}
