package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.util.FileUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ViewNoteFilesController {

    private static final Logger log = LoggerFactory.getLogger(ViewNoteFilesController.class);

    /**
     * This is method is to view file.
     *
     * @param request Request parameter
     * @param response response
     * @return null, the file is written to the response
     * @exception Exception
     */
    @RequestMapping(value = "/emdt/viewNoteFile.form", method = RequestMethod.GET)
    protected String fileView(HttpServletRequest request ,HttpServletResponse response) throws Exception {

        log.debug("START:: handleRequestInternal() of ViewNoteFilesController.class");

        WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
        //Check if user has appropriate role granted
        if(!webApp.isAnyRoleGranted("ROLE_ADMIN","ROLE_MEETINGS","ROLE_NMDT_COORD","ROLE_EMDT","ROLE_MANAGEMENT","ROLE_REFERRAL")){
              throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        String fileName = request.getParameter("fileName");
        String patientGuid = request.getParameter("patientGuid");
        String destinationDirectoryPath = FileUtils.getNotesDirectoryPath(patientGuid);

        //Call to view file from file path.
        FileUtils.viewFile(response, fileName, destinationDirectoryPath);
        return null;
    }
}
