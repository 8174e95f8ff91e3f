/*
 * Maps GET /summary/index.form straight to the /summary/index view, without reading the request or
 * adding to the model.
 */
package com.ralvovio.webapp.admin.controllers;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class SummaryController {
	@RequestMapping(value = "/summary/index.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
		return "/summary/index";
	}

}
