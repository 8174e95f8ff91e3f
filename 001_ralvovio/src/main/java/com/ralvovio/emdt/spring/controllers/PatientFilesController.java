/*
 * Lists, uploads, views and deletes documents attached to the patient held by the EMDTApplication
 * in the session, for users holding any of five roles. The POST handler acts on the
 * "actionRequired" and "fileName" parameters. It reloads the document list into the upload DTO and
 * redirects with that DTO and a message as flash attributes. The prgRedirect flag carries that
 * state across the redirect: the POST sets it, and the GET that follows clears it instead of
 * reloading the list. File paths for view and delete are checked against the target directory
 * before the service is called.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.PatientFilesService;
import com.ralvovio.emdt.spring.dto.PatientFileUploadDto;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class PatientFilesController {

    private static final Logger log = LoggerFactory.getLogger(PatientFilesController.class);

    @Autowired
    private PatientFilesService patientFilesService;

    /**
     * Shows the patient files page, filling the DTO with the patient's document metadata unless it
     * arrived as a flash attribute from a POST.
     */
    @RequestMapping(value = "/emdt/patientfiles.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
            @ModelAttribute("patientFileUploadDto") final PatientFileUploadDto patientFileUploadDto) throws Exception {

        log.debug("START:: handleRequestInternal() of PatientFilesController.class");

        // The "webapp" session attribute must grant at least one of these roles; otherwise
        // AccessDeniedException is thrown before any work is done.
        if (!((WebApp) request.getSession().getAttribute("webapp"))
                .isAnyRoleGranted("ROLE_EMDT", "ROLE_MEETINGS", "ROLE_NMDT_COORD",
                        "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // After the POST's redirect the flash DTO already holds a fresh list, so only the flag is
        // cleared and nothing is reloaded.
        if (!patientFileUploadDto.isPrgRedirect()) {

            HttpSession session = request.getSession();
            EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

            Patient patient = app.getPatient();

            // With no patient selected in the session there is nothing to list, so the initial
            // view is shown.
            if (patient == null) {
                return "/initialView";
            }

            List<PatientDocumentMetaData> patientDocumentMetaDataList = patientFilesService
                    .listPatientDocumentMetaData(patient.getGuid(), null, null);

            patientFileUploadDto.setPatientDocumentMetaDataList(patientDocumentMetaDataList);

            patientFileUploadDto.getPatientDocumentMetaData().setPatientGuid(patient.getGuid());
            // New uploads default to the patient's GUID and the current user as the selected user.
            patientFileUploadDto.getPatientDocumentMetaData().setSelectedUser(app.getCurrentUser().getId());

            modelMap.put("patientFileUploadDto", patientFileUploadDto);
        } else {
            patientFileUploadDto.setPrgRedirect(false);
        }

        return "/emdt/patientFiles";
    }

    /**
     * Handles a view, delete or upload and always ends in a redirect, except for a successful
     * view, which writes the file directly to the response.
     */
    @RequestMapping(value = "/emdt/patientfiles.form", method = RequestMethod.POST)
    protected String onSubmit(
            @ModelAttribute("patientFileUploadDto") final PatientFileUploadDto patientFileUploadDto,
            HttpServletRequest request, HttpServletResponse response, BindingResult errors,
            final RedirectAttributes redirectAttributes) throws Exception {

        if (!((WebApp) request.getSession().getAttribute("webapp"))
                .isAnyRoleGranted("ROLE_EMDT", "ROLE_MEETINGS", "ROLE_NMDT_COORD",
                        "ROLE_MANAGEMENT", "ROLE_REFERRAL")) {
            throw new AccessDeniedException("Privilege violation: user does not have appropriate roles.");
        }

        // The redirect target is worked out before any action so that every non-view outcome can
        // redirect to it.
        String redirectUrl = RequestUtils.prepareRedirectUrl(request);

        String successMsg = null;
        String error = null;

        HttpSession session = request.getSession();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        String actionRequired = request.getParameter("actionRequired");

        Patient patient = app.getPatient();

        if (patient == null) {
            return "/initialView";
        }

        String fileName = request.getParameter("fileName");
        // Patient notes directory is the default; view and delete switch to the comments directory
        // when the file's first metadata record has a comments GUID.
        String destinationDirectoryPath = FileUtils.getNotesDirectoryPath(patient.getGuid());

        if ("fileView".equals(actionRequired) || "fileDelete".equals(actionRequired)) {
            List<PatientDocumentMetaData> patientDocsList = patientFilesService
                    .listPatientDocumentMetaData(patient.getGuid(), fileName);
            if (patientDocsList != null && patientDocsList.size() > 0
                    && StringUtils.isNotEmpty(patientDocsList.get(0).getCommentsGuid())) {
                destinationDirectoryPath = FileUtils.getCommentsDirectoryPath();
            }
        }

        // View or delete of a path outside the chosen directory is refused with a flash error and
        // falls through to the list reload and redirect.
        if (("fileView".equals(actionRequired) || "fileDelete".equals(actionRequired))
                && !isInsideDirectory(destinationDirectoryPath, fileName)) {

            redirectAttributes.addFlashAttribute("error", "Invalid file name");

        } else if ("fileView".equals(actionRequired)) {

            // The service streams the file into the response, and the null return keeps Spring
            // from rendering a view over it.
            patientFilesService.viewFile(response, fileName, destinationDirectoryPath);

            return null;

        } else if ("fileDelete".equals(actionRequired)) {

            // Deletes the file and then writes an audit record naming the file and patient,
            // followed by a success message for the redirected page.
            patientFilesService.deleteFile(app.getPatient(), fileName);

            //add auditor record

            String action = "Patient File Deleted";
            String actionMsg = "File " + fileName + " deleted for patient " + patient.getFullName();

            Auditor.logAuditRecords(app.getCurrentUser().getId(), patient.getId(), action, actionMsg, "EMDT", null);

            successMsg = "File '" + fileName + "' deleted.";
            redirectAttributes.addFlashAttribute("successMsg", successMsg);

        } else if (patientFileUploadDto != null && patientFileUploadDto.getPatientDocumentMetaData() != null && !patientFileUploadDto.getFile().isEmpty()) {

            patientFileUploadDto.getPatientDocumentMetaData().setFile(patientFileUploadDto.getFile());

            // A file that fails this check is rejected with "is not permitted" and never reaches
            // the service.
            boolean allowUpload = FileUtils.isUploadAllowedForFile(patientFileUploadDto.getFile());

            if (allowUpload) {

                // Upload time defaults to now only when the form did not supply one.
                if (patientFileUploadDto.getPatientDocumentMetaData().getUploadedOn() == null) {
                    patientFileUploadDto.getPatientDocumentMetaData().setUploadedOn(new Date());
                }

                // A false result is recorded in the audit log as an illegal upload and shown as an
                // error; success is audited with the original filename.
                boolean result = patientFilesService.uploadFile(destinationDirectoryPath,
                        patientFileUploadDto.getPatientDocumentMetaData());

                if (result) {

                    //add auditor record
                    String action = "Patient File Uploaded";
                    String actionMsg = "file " + patientFileUploadDto.getFile().getOriginalFilename() + " uploaded for Patient " + patient.getFullName();

                    Auditor.logAuditRecords(app.getCurrentUser().getId(), patient.getId(), action, actionMsg, "EMDT", null);

                    successMsg = "File '" + patientFileUploadDto.getFile().getOriginalFilename() + "' was uploaded successfully.";
                    redirectAttributes.addFlashAttribute("successMsg", successMsg);
                } else {
                    error = "file " + patientFileUploadDto.getFile().getOriginalFilename() + " couldn't be uploaded.";
                    // Add auditor record
                    String action = "Illegal File Upload";
                    Auditor.logAuditRecords(app.getCurrentUser().getId(), patient.getId(), action, error, "EMDT", null);
                    redirectAttributes.addFlashAttribute("error", error);
                }
            } else {
                redirectAttributes.addFlashAttribute("error",
                        "file " + patientFileUploadDto.getFile().getOriginalFilename() + " is not permitted.");
            }
        } else {
            // Reached when no recognised action was requested and no file was attached.
            redirectAttributes.addFlashAttribute("error", "Please attach a valid file");
        }

        // The list is reloaded after every action so the redirected page shows the current files,
        // including a new upload or without a deleted one.
        List<PatientDocumentMetaData> patientDocumentMetaDataList = patientFilesService.listPatientDocumentMetaData(patient.getGuid(), null, null);
        patientFileUploadDto.setPatientDocumentMetaDataList(patientDocumentMetaDataList);
        patientFileUploadDto.getPatientDocumentMetaData().setPatientGuid(patient.getGuid());

        // Set so the GET after the redirect reuses this DTO instead of rebuilding it.
        patientFileUploadDto.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("patientFileUploadDto", patientFileUploadDto);
        return "redirect:"+redirectUrl;
    }

    /**
     * Returns true only when fileName resolves to a path strictly inside directoryPath. With base
     * /data/notes/p1, "a.pdf" gives /data/notes/p1/a.pdf, which passes. "../p2/a.pdf" normalises
     * to /data/notes/p2/a.pdf, which fails. "" or "." resolve to the base itself, which also
     * fails.
     */
    private static boolean isInsideDirectory(String directoryPath, String fileName) {
        if (fileName == null || directoryPath == null) {
            return false;
        }
        // Both paths are made absolute and normalised so that ".." segments are removed before the
        // prefix comparison.
        Path base = Paths.get(directoryPath).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        return target.startsWith(base) && !target.equals(base);
    }

}
