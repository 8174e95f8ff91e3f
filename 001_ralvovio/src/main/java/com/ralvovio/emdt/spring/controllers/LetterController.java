/*
 * Shows the letter templates page. After checking for the ROLE_EMDT role, it fills a new
 * LetterForm with one Letter per .jsp file found directly in the /emdt/letters/ folder of the
 * deployed web app, then puts the form in the model as letterForm.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.Letter;
import com.ralvovio.emdt.struts.forms.LetterForm;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class LetterController {
	private static final Logger log = LoggerFactory.getLogger(LetterController.class);
	private static final String LETTER_DIR = "/emdt/letters/";

	@RequestMapping(value= "/emdt/letterActions.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		// First, ensure the user has the right role
		WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
		// Users without ROLE_EMDT get AccessDeniedException before any files are read.
		if(!webapp.isAnyRoleGranted(new String[]{"ROLE_EMDT"})) {
			throw new AccessDeniedException("Privilege violation");
		}

		LetterForm letterForm = new LetterForm();
		reset(letterForm, request);
		modelMap.put("letterForm", letterForm);

		return "/emdt/letters";
	}

	public void reset(LetterForm letterForm, HttpServletRequest request) {
		// determine the letters
		File letterDir = new File(request.getSession().getServletContext().getRealPath(LETTER_DIR));
		// A missing folder is only logged, so the page renders with an empty letter list.
		if(letterDir.exists()) {
			File[] files = letterDir.listFiles();
			for(File file : files) {
				String filename = file.getName();
				// Subfolders and files not ending in .jsp are skipped.
				if(file.isFile() && filename.endsWith(".jsp")) {
					// The name drops the extension, e.g. referral.jsp becomes referral, while the
					// URL keeps the context-relative path /emdt/letters/referral.jsp.
					String name = filename.substring(0, filename.lastIndexOf("."));
					Letter letter = new Letter();
					letter.setName(name);
					letter.setUrl(LETTER_DIR + filename);
					letterForm.getLetters().add(letter);
				}
			}
		}
		else {
			log.error("The letter dir does not exist! " + letterDir.getAbsolutePath());
		}
	}

}
