package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.referrals.dto.CommentDTO;
import com.ralvovio.referrals.dto.CommentsReportDTO;
import com.ralvovio.referrals.service.CommentsService;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Collections;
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
public class PatientCommentsReportController {
	
	private static final Logger log = LoggerFactory.getLogger(CommentsReportController.class);
	@Autowired
	protected CommentsService commentsService;
	@Autowired
	protected ConsultationNoteService consultationNoteService;
	protected static final String ANY = "Any";
	protected static final String ACTIVE = "active";
	
	@RequestMapping(value = "/emdt/patientCommentsReport.form", method = RequestMethod.GET )	
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		
		log.debug("CommentsReportController, formBackingObject() begin");
		if( ( (WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_MEETINGS","ROLE_EMDT")) {
			
			CommentsReportDTO commentsReportDTO = null;
			HttpSession session = request.getSession();
			EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
			if(app.getPatient()==null){
				return "/initialView";
			}
			String dateRange = request.getParameter("dateRange");
			commentsReportDTO = commentsService.findPatientComments(app.getPatient(),dateRange);
			if(commentsReportDTO != null && commentsReportDTO.getCommentDTOList()!=null){
				// Sorts the list in place by CommentDTO's natural ordering, so the DTO put in the
				// model holds the sorted list.
				Collections.sort(commentsReportDTO.getCommentDTOList());
				
				// The HashSet keeps each GUID once, so displayList does not follow the sorted
				// order of the comments.
				Set<String> hs = new HashSet<String>();
				
				for(CommentDTO commentDTO:commentsReportDTO.getCommentDTOList()){
					hs.add(commentDTO.getPatientGuid());
				}
				List<String> displayList = new ArrayList<String>(hs);
				// When the report or its list is null, displayList is left untouched, so any value
				// set earlier in the session stays.
				session.setAttribute("displayList",displayList);
			}
			
			// dateRange is null when the parameter is absent and is passed to the service and the
			// view unchanged.
			request.setAttribute("dateRange", dateRange);
	
			modelMap.put("commentsReportDTO", commentsReportDTO);
			
			log.debug("CommentsReportController, formBackingObject() end");
			
			return "/emdt/patientCommentsReport";
		}
		else{
			throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
		}
		
		
	}


}
