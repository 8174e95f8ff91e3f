package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.spring.FileUpload;
import com.ralvovio.entities.User;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * This class is for handling the webShareFile upload, delete and view of error message if file is invalid,
 * also to move back to files page
 */
@Controller
public class WebShareFilesController {

    private static final Logger log = LoggerFactory.getLogger(WebShareFilesController.class);

    /**
     * This is method is to handle the get the request to view the webShare page.
     *
     * @param request Request parameter
     * @param fileUpload Web share file upload form object
     * @return String view name
     * @exception Exception
     */
    @RequestMapping(value = "/emdt/webShareFiles.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, @ModelAttribute("fileUploadForm") FileUpload fileUpload) throws Exception {

        log.debug("START:: handleRequestInternal() of PatientFilesController.class");

        WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");
        //Check if user has appropriate role granted
        if (!webApp.isAnyRoleGranted("ROLE_ADMIN")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

        //If it is post redirect request dont perform any action.
        if (!fileUpload.isPrgRedirect()) {
            //Get the webshare folder path
            String destinationDirectoryPath = WebApp.properties.getProperty("webshare.folder.path");

            //Call to list files and all files inside web share directory.
            Map<File, String> files = FileUtils.listFilesInFolderWithSize(destinationDirectoryPath);
            request.setAttribute("files", files);
            modelMap.put("fileUploadForm", new FileUpload());
        } else {
            //Flushing the prgRedirectFlag after redirect.
            fileUpload.setPrgRedirect(false);
        }

        return "/emdt/webShareFiles";
    }

    /**
     * This is method is to view, delete or upload a web share file.
     *
     * @param fileUpload Web share file upload form object
     * @param request
     * @param errors
     * @return redirect to the web share page, or null when a file is viewed
     * @exception Exception
     */
    @RequestMapping(value = "/emdt/webShareFiles.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("fileUploadForm") FileUpload fileUpload, HttpServletRequest request,
            HttpServletResponse response, BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {

        String redirectUrl = RequestUtils.prepareRedirectUrl(request);
            
        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
        WebApp webApp = (WebApp) session.getAttribute("webapp");
        //Check if user has appropriate role granted
        if (!webApp.isAnyRoleGranted("ROLE_ADMIN")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
        }

        //Get the action to fire,can be view, delete or upload
        String actionRequired = request.getParameter("actionRequired");
        //Get the webshare folder path
        String destinationDirectoryPath = WebApp.properties.getProperty("webshare.folder.path");
        log.debug("Action required " + actionRequired);
        //Based on the action fire the view, delete and upload file method
        if ("fileView".equals(actionRequired)) {
            String fileName = request.getParameter("fileName");
            log.info("View file " + fileName);
            //Call to view a file
            FileUtils.viewFile(response, fileName, destinationDirectoryPath);
            return null;
        } else if ("fileDelete".equals(actionRequired)) {
            //Get the filname need to deleted
            String fileName = request.getParameter("fileName");
            log.info("Delete file " + fileName);
            //Call to delete a file
            FileUtils.deleteFile(app, destinationDirectoryPath, fileName);
        } else {
            log.info("Upload file " + (fileUpload.getFile() != null ? fileUpload.getFile().getOriginalFilename() : null));
            //Call to upload a file
            uploadFile(redirectAttributes,destinationDirectoryPath, fileUpload, app.getCurrentUser());
        }

        //Call to list files, need to list all files inside web share directory.
        Map<File, String> files = FileUtils.listFilesInFolderWithSize(destinationDirectoryPath);
        redirectAttributes.addFlashAttribute("files", files);
        fileUpload.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("fileUploadForm", fileUpload);
        return "redirect:" + redirectUrl;
    }

     @RequestMapping(value = "emdt/ajaxUploadWebShareFiles.form", method=RequestMethod.POST,produces="application/json")
     @ResponseBody
     protected Map<String,Object> jsonObject(HttpServletRequest request) throws Exception {
         
            Map<String, Object> modelMap = new HashMap<>();
            HttpSession session = request.getSession();
            WebApp webapp = (WebApp)session.getAttribute("webapp");
            //Check if user has appropriate role granted
            if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
                throw new AccessDeniedException("Privilege violation: user does not have appropriate role");
            }
            String destinationDirectoryPath = WebApp.properties.getProperty("webshare.folder.path");

            MultipartHttpServletRequest multipartHttpServletRequest = (MultipartHttpServletRequest) request;
            Iterator<String> itr = multipartHttpServletRequest.getFileNames();
            MultipartFile mpf = multipartHttpServletRequest.getFile(itr.next());
            FileUpload fileUpload = new FileUpload();
            fileUpload.setFile(mpf);
            //Call to upload a file
            uploadFile(request, destinationDirectoryPath, fileUpload, webapp.getCurrentUser());
            //Call to list files, need to list all files inside web share directory.
            List<String> fileList = new ArrayList<String>();
            for (File file : webapp.getWebShareFiles()){
                fileList.add(file.getName());
            }
            modelMap.put("fileList",fileList);
            modelMap.put("fileSize",fileList.size());
            return modelMap;
     }

    private void uploadFile(RedirectAttributes redirectAttributes, String destintaionDirectoryPath,
            FileUpload fileUpload, User currentUser)
            throws IOException {
        if (fileUpload != null && fileUpload.getFile() != null && !fileUpload.getFile().isEmpty()) {
            //Check whether the file may be uploaded
            boolean allowUpload = FileUtils.isUploadAllowedForFile(fileUpload.getFile());
            if (allowUpload) {
                //Call the upload file method to upload the file.
                boolean result = FileUtils.uploadFile(destintaionDirectoryPath, fileUpload, null);
                if (result) {
                    redirectAttributes.addFlashAttribute("successMsg", "file " + fileUpload.getFile().getOriginalFilename() + " uploaded successfully.");
                } else {
                    redirectAttributes.addFlashAttribute("error", "file " + fileUpload.getFile().getOriginalFilename() + " couldn't be uploaded.");
                }
            } else {
                String error = "file " + fileUpload.getFile().getOriginalFilename() + " is not permitted.";
                String action = "Illegal File Upload";
                //Call to persist the log
                Auditor.logAuditRecords(currentUser.getId(), null, action, error, "EMDT", null);
                redirectAttributes.addFlashAttribute("error", error);
            }
        } else {
            redirectAttributes.addFlashAttribute("error", "Please attach a valid file");
        }
    }

    private void uploadFile(HttpServletRequest request, String destintaionDirectoryPath,
            FileUpload fileUpload, User currentUser)
            throws IOException {
        if (fileUpload != null && fileUpload.getFile() != null && !fileUpload.getFile().isEmpty()) {
            //Check whether the file may be uploaded
            boolean allowUpload = FileUtils.isUploadAllowedForFile(fileUpload.getFile());
            if (allowUpload) {
                //Call the upload file method to upload the file.
                boolean result = FileUtils.uploadFile(destintaionDirectoryPath, fileUpload, null);
                if (result) {
                    request.setAttribute("successMsg", "file " + fileUpload.getFile().getOriginalFilename() + " uploaded successfully.");
                } else {
                    request.setAttribute("error", "file " + fileUpload.getFile().getOriginalFilename() + " couldn't be uploaded.");
                }
            } else {
                String error = "file " + fileUpload.getFile().getOriginalFilename() + " is not permitted.";
                String action = "Illegal File Upload";
                //Call to persist the log
                Auditor.logAuditRecords(currentUser.getId(), null, action, error, "EMDT", null);
                request.setAttribute("error", error);
            }
        } else {
           request.setAttribute("error", "Please attach a valid file");
        }
    }
}
