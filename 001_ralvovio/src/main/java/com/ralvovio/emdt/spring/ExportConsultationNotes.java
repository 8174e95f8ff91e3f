/*
 * Handles a GET of the export form. It reads the current care spell from the session's
 * EMDTApplication, wraps each of that spell's notes with the spell's primary site and guid, and
 * clears each note's guid. The wrappers are gathered in one SerialiseContext, which goes into the
 * model along with the file name before the model and response are handed to
 * SerialiseContextXSLTView.createXsltSource.
 */
package com.ralvovio.emdt.spring;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.webapp.admin.spring.SerialiseContextXSLTView;
import com.ralvovio.webapp.serialisation.SerialiseContext;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Writes the consultation notes of the current care spell as a serialise-context XML download,
 * the file that ImportConsultationNotes reads back.
 */
@Controller
public class ExportConsultationNotes {
	private final static Logger log = LoggerFactory.getLogger(ExportConsultationNotes.class);

	@Autowired
	private ConsultationNoteService consultationNoteService;

	@RequestMapping(value = "/emdt/exportConsultationNotes.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		log.debug("Exporting CN's");
		// Needs an EMDTApplication in the session under "emdt"; without one, emdt is null and the
		// next line throws NullPointerException.
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		CareSpell cs = emdt.getCurrentCareSpell();

		SerialiseContext context = new SerialiseContext();
		// A care spell with no notes still yields a context, with an empty note list.
		for (ConsultationNote note : consultationNoteService.list(cs)) {
			ConsultationNoteExportWrapper wrapper = new ConsultationNoteExportWrapper(note);
			wrapper.setPrimarySite(cs.getPrimarySite());
			wrapper.setCareSpellGuid(cs.getGuid());
			// no guid: the import stores a note that is not in its care spell as a new note
			wrapper.getConsultationNote().setGuid(null);
			context.getConsultationNotes().add(wrapper);
		}

		// Both keys are put before createXsltSource receives this model map.
		modelMap.put("data", context);
		modelMap.put("filename", "consultation-notes-export.xml");

		SerialiseContextXSLTView.createXsltSource(modelMap, response);
		return null;
	}
}
