/*
 * Builds a comments report for a date range, reached through two URLs with different role
 * requirements. Each handler checks roles against the session's "webapp" object, then calls the
 * shared builder. The builder asks the service for comments in the session application's form
 * domain. It also stores the distinct patient GUIDs from those comments in the session.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.CommentsReportDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CommentsReportController {

	private static final Logger log = LoggerFactory.getLogger(CommentsReportController.class);
	protected static final String ANY = "Any";
	protected static final String ACTIVE = "active";
	
	@Autowired
	protected CommentsService commentsService;
	

	/**
	 * Open only to users holding ROLE_MANAGEMENT or REFERRAL_SUPERVISOR; others get
	 * AccessDeniedException before any data is read.
	 */
	@RequestMapping(value="/referrals/commentsReport.form", method = RequestMethod.GET)
	protected String referralsCommentReportController(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		HttpSession session= request.getSession();
		WebApp webapp= (WebApp) session.getAttribute("webapp");
		
		if (!webapp.isAnyRoleGranted("ROLE_MANAGEMENT", "REFERRAL_SUPERVISOR")){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		return formBackingObject(modelMap, request);
	}

	/**
	 * Same report under the national MDT path, gated on ROLE_NMDT_COORD instead.
	 */
	@RequestMapping(value="/nationalMDT/commentsReport.form", method = RequestMethod.GET)
	protected String nationalCommentReportController(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		HttpSession session= request.getSession();
		WebApp webapp= (WebApp) session.getAttribute("webapp");
		
		if (!webapp.isAnyRoleGranted("ROLE_NMDT_COORD")){
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		return formBackingObject(modelMap, request);
	}

	private String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		log.debug("CommentsReportController ,formBackingObject() begin");

		CommentsReportDTO commentsReportDTO = null;
		HttpSession session = request.getSession();
		// The session must hold an "emdt" attribute; its form domain limits which comments the
		// service returns.
		EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
		// Passed through unchecked and may be null; how the range is interpreted is left to the
		// service.
		String dateRange = request.getParameter("dateRange");


		commentsReportDTO = commentsService.getCommentsByDate(dateRange, emdt.getFormDomain());

		if((commentsReportDTO != null) && (commentsReportDTO.getCommentDTOList() != null)){

			List<CommentDTO> commentDTOList = commentsReportDTO.getCommentDTOList();
			List<String> displayList = new ArrayList<String>();
			// The set drops repeats, so a patient with three comments appears once. displayList
			// follows HashSet iteration order, not comment order.
			Set<String> hs = new HashSet<String>();
			for(CommentDTO commentDTO : commentDTOList){
				hs.add(commentDTO.getPatientGuid());

			}

			displayList.addAll(hs);

			// Kept in the session, so it outlives this request. When no comment list comes back,
			// the session keeps any displayList an earlier request stored.
			session.setAttribute("displayList", displayList);
		}
		// Echoed back so the view can show the range that was asked for.
		request.setAttribute("dateRange", dateRange);
		modelMap.put("commentsReportDTO",commentsReportDTO);
		log.debug("CommentsReportController,formBackingObject() end");
		// Logical view name resolved by Spring's view resolver.
		return "commentsReport";

	}


}
