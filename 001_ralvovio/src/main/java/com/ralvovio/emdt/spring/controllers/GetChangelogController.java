/*
 * Shows the change audit log of one consultation note, found by its GUID, to users holding one of
 * four listed roles. The note's GUID is converted to its internal id before the audit service is
 * queried.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.services.AuditLogService;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class GetChangelogController {

    @Autowired
    private AuditLogService auditLogService;

    @Autowired
    private ConsultationNoteService consultationNoteService;

    @RequestMapping(value = "/emdt/viewChangelog.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @RequestParam(name = "noteId") String noteId) throws Exception {
    	WebApp webapp = (WebApp)request.getSession().getAttribute("webapp");
        // It is enough to hold any one of these roles.
        if (!webapp.isAnyRoleGranted("ROLE_EMDT", "ROLE_MANAGEMENT", "ROLE_MEETING_ADMIN", "ROLE_NMDT_COORD")) {
             throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // The audit query needs the note's internal id, not the GUID from the request.
        ConsultationNote note = consultationNoteService.loadByGuid(noteId);
        List<AuditLog> audits = auditLogService.getChangeAuditLog(note.getId());
        // The list is exposed both as a request attribute and in the model under the same name.
        request.setAttribute("auditLog", audits);

        modelMap.put("auditLog", audits);

        return "/emdt/changelog";
    }
}
