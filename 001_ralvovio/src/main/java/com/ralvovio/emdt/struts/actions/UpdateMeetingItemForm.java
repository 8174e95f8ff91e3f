/*
 * Handles the consultation note form when it is used inside a meeting, and delegates the actual
 * save to ConsultationNoteController.onSubmit. For a POST flagged as a meeting note, the target
 * meeting item is resolved before the save, from the meetingItemGuid parameter or else from the
 * session's current item. The save is refused unless the note's carespell belongs to that item's
 * patient. After the save the same check runs again. Only then is the note id linked to the item,
 * the item persisted and made the meeting's current item.
 */
package com.ralvovio.emdt.struts.actions;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.spring.controllers.ConsultationNoteController;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * The form lives in the HTTP session, so the note seen on POST is whatever the session currently
 * holds, shared by every tab of that session.
 */
@SessionAttributes({"consultationNoteForm"})
@Controller
public class UpdateMeetingItemForm extends ConsultationNoteController {

	private static final Logger log = LoggerFactory.getLogger(UpdateMeetingItemForm.class);

	@Autowired
	private MeetingService meetingService;

	@Override
	@RequestMapping(value = {"/meetings/consultationNote.form"}, method = RequestMethod.GET)
	protected String formBackingObject(final Model modelMap, HttpServletRequest request,
									   @ModelAttribute("consultationNoteForm") final ConsultationNoteForm consultationNoteForm) throws Exception {
		// GET ignores the form and only returns the patient list view.
		return "/meetings/viewPatients";
	}

	@Override
	@RequestMapping(value = {"meetings/consultationNote.form"}, method = RequestMethod.POST)
	protected String onSubmit(@ModelAttribute("consultationNoteForm") final ConsultationNoteForm consultationNoteForm,
							  HttpServletRequest request, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

		// Only the exact value "isFromMeeting" enables the item checks and linking. Other POSTs go
		// straight to the parent save.
		boolean isMeetingNote = StringUtils.isNotEmpty(request.getParameter("isMeetingNote"))
				&& request.getParameter("isMeetingNote").equals("isFromMeeting");

		// Resolve the meeting item this note POST is meant for before the save runs,
		// so a change of current item in the session cannot redirect the link.
		MeetingItem targetItem = null;
		if (isMeetingNote) {
			// The current meeting is passed to loadItemAndSetBlogItems so the GUID is resolved
			// within it.
			Meeting currentMeeting = app.getCurrentMeeting();
			String meetingItemGuid = request.getParameter("meetingItemGuid");
			if (StringUtils.isNotEmpty(meetingItemGuid)) {
				// Resolve the item this save is for from the hidden field.
				targetItem = meetingService.loadItemAndSetBlogItems(currentMeeting, meetingItemGuid);
			} else {
				// Without meetingItemGuid, fall back to the current meeting item and log it.
				log.warn("consultationNote.form POST did not include meetingItemGuid; "
						+ "falling back to the session's current meeting item");
				targetItem = currentMeeting != null ? currentMeeting.getCurrentItem() : null;
			}
			// Refuse the save unless the note's carespell belongs to the item's patient.
			ConsultationNote sessionNote = consultationNoteForm.getNote();
			// Example: the note's careSpellId is 12 and the item's patient has carespells 7 and 9.
			// getCarespellById then returns null, so the request is refused. Any missing item,
			// patient or note is refused the same way.
			if (targetItem == null || targetItem.getPatientDiscussed() == null || sessionNote == null
					|| targetItem.getPatientDiscussed().getCarespellById(sessionNote.getCareSpellId()) == null) {
				log.error("Refusing to save meeting note POST for meetingItemGuid=" + meetingItemGuid
						+ " - the note currently held in this session (careSpellId="
						+ (sessionNote != null ? sessionNote.getCareSpellId() : null)
						+ ") does not belong to that item's patient. Another tab or window "
						+ "in this session has changed which patient is being edited.");
				redirectAttributes.addFlashAttribute("errorMsg",
						"Unable to save - a different patient was opened in another tab or window "
								+ "in this session, so this form is out of date. Please reopen this "
								+ "patient in the meeting and try again.");
				// This redirect happens before super.onSubmit, so nothing is saved.
				return "redirect:/meetings/resumeMeeting.form";
			}
		}

		String view = super.onSubmit(consultationNoteForm, request, errors, redirectAttributes);
		// The parent's view name is discarded. Only "cancel" maps to the edit discussion view, and
		// every other result maps to the patient list.
		view = "cancel".equals(view) ? "/meetings/editPatientDiscussion" : "/meetings/viewPatients";

		if (isMeetingNote) {
			// The check is repeated on the note as it stands after the save. If it fails, the note
			// stays saved but unlinked, and the user is redirected with a flash message.
			ConsultationNote savedNote = consultationNoteForm.getNote();
			// Link the saved note only to the item resolved before the save, and only if
			// that item's patient owns the note's carespell.
			if (targetItem == null || targetItem.getPatientDiscussed() == null
					|| targetItem.getPatientDiscussed().getCarespellById(savedNote.getCareSpellId()) == null) {
				log.error("Not linking consultation note id=" + savedNote.getId()
						+ " (careSpellId=" + savedNote.getCareSpellId() + ") to meeting item"
						+ (targetItem != null ? " id=" + targetItem.getId() : " - none resolved")
						+ " - the item's patient does not own this note's carespell.");
				redirectAttributes.addFlashAttribute("errorMsg",
						"Your note was saved, but could not be linked to the meeting - the "
								+ "meeting item could not be confirmed. Please reopen this patient in "
								+ "the meeting and check.");
				return "redirect:/meetings/resumeMeeting.form";
			}
			// The link is stored on the item by note id and persisted before the session's current
			// item is updated, so the session points at the saved item.
			targetItem.setConsultationNoteId(savedNote.getId());
			meetingService.saveOrUpdate(targetItem);
			// Keep the session's current item in sync with the linked item.
			Meeting currentMeeting = app.getCurrentMeeting();
			if (currentMeeting != null) {
				currentMeeting.setCurrentItem(targetItem);
			}
			// This is set only on the linked meeting path. It is a request attribute, so it
			// reaches the returned view and not a redirect.
			request.setAttribute("noteSavedSuccess", "Form saved successfully");
		}

		return view;
	}
}
