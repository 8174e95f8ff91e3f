/*
 * Builds a printable set of PDFs for the patient held in the session and returns, as JSON, either
 * a redirect path with an error message or the list of files to print. The single request handler
 * reloads the patient, creates a per-patient folder under the configured print folder, and starts
 * one thread that renders the patient-details page to PDF. A second thread renders each eligible
 * consultation note's form to PDF and copies its attached files; the handler waits for both
 * threads. It then keeps the newest file of each known kind, copies those into a temporary
 * folder and describes them in PrintDTO entries.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientService;
import com.ralvovio.emdt.utils.JspToPdfUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormView;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dto.PrintDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.w3c.dom.Document;

/**
 * <p>
 * Controller that prints the current patient's details and referral forms to PDF files. </p>
 */
@Controller
public class PrintPatientDetailsController {
    private static final Logger log = LoggerFactory.getLogger(PrintPatientDetailsController.class);

    /** The PatientService. */
    @Autowired
    private PatientService patientService;

    /**
     * Supplies the consultation notes for the patient; each note whose care spell qualifies
     * becomes one form PDF in the patient's folder.
     */
    @Autowired
    private ConsultationNoteService consultationNoteService;

    /**
     * Shared by every call of convertingFormDataToPDF, which runs on the note worker thread; the
     * patient-details path builds its own formatter with the same pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd_HHmmss.SSS");

    /**
     * Answers a POST with a map that holds either "redirect" (a home path plus "errorMsg=...") or
     * the printable file list and its size. The emdt and webapp session attributes must already be
     * present.
     */
    @RequestMapping(value = "/referrals/printPatientDetails.form", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    protected Map<String, Object> formBackingObject(HttpServletRequest request) throws Exception {
        Map<String, Object> modelMap = new HashMap<String, Object>();
        String destintaionDirectoryPath = null;
        final EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
        List<PrintDTO> filePathList = null;
		
		final WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		// The error path depends on the user's role; with neither role it stays empty, so a
		// redirect is just "errorMsg=...".
		String errorPath = "";
		if (webapp.isRoleManagement()) {
			errorPath = "../referrals/managementHome.form?";
		} else if (webapp.isRoleReferrals()) {
			errorPath = "../referrals/referralsHome.form?";
		} 
		         		
		Patient patientFromSession = emdt.getPatient();
		//If the patient is null, then redirect to the home screen with an error message.
		if(patientFromSession == null){
			String errorMsg = ReferralsUtil.getMessage("error.referrals.nopatientdetailsinsession");
			errorPath = errorPath + "errorMsg=" + errorMsg;
			modelMap.put("redirect",errorPath);
			return modelMap;
		}
		
		// A session patient without an id is treated the same as no patient, since nothing can be
		// reloaded without it.
		Integer patientId = patientFromSession.getId();
		//If the patient's id is null, then redirect to the home screen with an error message.
		if(patientId == null){
			String errorMsg = ReferralsUtil.getMessage("error.referrals.nopatientdetailsinsession");
			errorPath = errorPath + "errorMsg=" + errorMsg;
			modelMap.put("redirect",errorPath);
			return modelMap;
		}
		
		//Reload the patient and store it in the session.
		final Patient patient = patientService.getPatientById(patientId);
		emdt.setPatient(patient);
        request.getSession().setAttribute("emdt", emdt);
        // The configured print folder is used as a string prefix: folder names are appended to it
        // directly, so it needs a trailing separator. mkdir creates only the last level and its
        // result is ignored.
        destintaionDirectoryPath = WebApp.properties.getProperty("referrals.print.folder");
        if (destintaionDirectoryPath == null) {
            String errorMsg = ReferralsUtil.getMessage("error.referrals.noprintfolderconfigured");
            modelMap.put("redirect", errorPath + "errorMsg=" + errorMsg);
            return modelMap;
        }
        File destintaionDirectoryFolder = new File(destintaionDirectoryPath);
        destintaionDirectoryFolder.mkdir();

        // Only the folder name is returned (forename_surname_nhsNumber); callers append it to the
        // root themselves.
        String destinationFolder = createPatientFolder(destintaionDirectoryPath, emdt);

        // This thread is joined before the file list below is built, so the patient-details PDF
        // is complete by then; its failures are only logged.
        final String sessionId = request.getSession().getId();
        Thread t1 = new Thread() {
            public void run() {
                try {
                    convertPatientDetailsToPDF(emdt, sessionId, patient);
                } catch (IOException ioe) {
                    log.warn("IOException occured while converting patient details to pdf", ioe);
                } catch (Exception e) {
                    log.warn("Exception occured while converting patient details to pdf", e);
                }
            }
        };
        t1.start();

        // A non-existent print folder (a null one is already caught above) ends the request here
        // with a redirect carrying the same configured message, before any note is processed.
        final String destRootDir = destintaionDirectoryPath;
        final File fileDestRoot = new File(destRootDir);
        if (!fileDestRoot.exists()) {
            String errorMsg = ReferralsUtil.getMessage("error.referrals.noprintfolderconfigured");
            //If the root folder does not exist, then redirect to the home screen with an error message.
            errorPath = errorPath + "errorMsg=" + errorMsg;
            log.warn("Unable to save PDFs becase no print folder is configured in webapp.properties. Please add path property 'referrals.print.folder'");
            modelMap.put("redirect", errorPath);
            return modelMap;
        }

        final List<ConsultationNote> notes = consultationNoteService.list(patient);

        if (notes != null && notes.size() > 0) {
            final String foreName = patient.getForename();
            final String surName = patient.getSurname();
            final String nhsNumber = patient.getNhsNumber();
            // Built with the same pattern as the patient folder name, so every note PDF name
            // starts with the folder's own name.
            final String patientStr = foreName + "_" + surName + "_" + nhsNumber;

            // Renders the note forms and copies attachments off the request thread; join below
            // makes the handler wait for it, so all of its files exist before the folder is
            // listed.
            Thread t = new Thread() {
                public void run() {
                    try {
                        FormDomain domain = emdt.getFormDomain();
                        for (ConsultationNote cNote : notes) {
                            FormDefinition fd = (FormDefinition) domain.find(cNote.getFormName());
                            CareSpell cs = patient.getCarespellById(cNote.getCareSpellId());
                            // Only notes whose care spell has referral details with a status other
                            // than STATUS_INCOMPLETE are printed; the rest are skipped without a
                            // log entry.
                            if (cs.getReferralDetails() != null
                                    && !ReferralsUtil.STATUS_INCOMPLETE.equals(cs.getReferralDetails().getReferralStatus())) {
                                // The current form and the "formView" and "emdt" session
                                // attributes are set before each render because the page fetched
                                // over HTTP runs under this session's id and reads them. Notes are
                                // therefore rendered strictly one at a time.
                                emdt.setCurrentForm(fd);
                                FormView view = new FormView(fd);
                                view.setNote(cNote);
                                view.setFormName(cNote.getFormName());
                                log.debug("View note id : " + view.getNote().getId());

                                request.getSession().setAttribute("formView", view);
                                request.getSession().setAttribute("emdt", emdt);
                                convertingFormDataToPDF(request, patientStr, cNote);

                                // Pages, sections and fields are three fixed levels of children,
                                // and every third-level child is cast to FormField.
                                for (AFObject formPage : fd.getChildren()) {
                                    for (AFObject formSection : formPage.getChildren()) {
                                        for (AFObject formFieldObject : formSection.getChildren()) {
                                            FormField formField = (FormField) formFieldObject;
                                            // Fields of input type 9 hold a '|'-separated list of
                                            // stored file names; an empty or blank value means
                                            // nothing to copy.
                                            if (formField.getInputType() == FormField.FILE) {
                                                String key = formField.getName();
                                                String valueFromDatabase = ValueData.getCode(cNote.getValue(key));
                                                if (valueFromDatabase != null && valueFromDatabase.trim().length() != 0) {
                                                    // The bar is escaped because split takes a regular
                                                    // expression, where a bare '|' would split between
                                                    // every character.
                                                    String[] fileNames = valueFromDatabase.split("\\|");
                                                    for (String fileName : fileNames) {
                                                        // Each stored name is appended to the upload root as
                                                        // written, so a name such as "12/a.pdf" becomes root
                                                        // + "12/a.pdf".
                                                        String sourceRootDir = WebApp.properties.getProperty("emdt.form.editor.upload.dir");
                                                        String fullFile = sourceRootDir + fileName;
                                                        File sourceFile = new File(fullFile);
                                                        // The resolved source must lie under the upload
                                                        // root; a name that climbs out with ".." is logged
                                                        // and skipped without stopping the loop.
                                                        if (!isWithinFolder(sourceRootDir == null ? "" : sourceRootDir, sourceFile)) {
                                                            log.error("Attached file '" + fileName
                                                                    + "' is not located in directory '" + sourceRootDir
                                                                    + "', therefore unable to copy to printing folder.");
                                                        } else if (sourceFile.exists()) {
                                                            // Only the second '/'-separated part is kept, so
                                                            // "12/a.pdf" is copied as "a.pdf". A name with no
                                                            // '/' throws here, and the outer catch then ends the
                                                            // loop for all remaining notes.
                                                            String fileName1=fileName.split("/")[1];
                                                            String destinationFile = destRootDir + destinationFolder + "//" + fileName1;
                                                            // The destination is checked the same way, so the
                                                            // copy can only land inside this patient's print
                                                            // folder; otherwise it moves on to the next name.
                                                            if (!isWithinFolder(destRootDir + destinationFolder, new File(destinationFile))) {
                                                                log.error("Attached file '" + fileName
                                                                        + "' cannot be copied outside the printing folder.");
                                                                continue;
                                                            }
                                                            // Copies the file in 2048-byte chunks, overwriting
                                                            // any earlier copy with the same name.
                                                            try (FileInputStream fis = new FileInputStream(sourceFile);
                                                                    FileOutputStream fos = new FileOutputStream(destinationFile);
                                                                    BufferedInputStream bis = new BufferedInputStream(fis)) {
                                                            byte[] buff = new byte[2048];
                                                            int bytesRead;
                                                            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                                                                fos.write(buff, 0, bytesRead);
                                                            }
                                                            }
                                                        } else
                                                            log.error("Attached file '" + fileName
                                                                    + "' does not exist in directory '" + sourceRootDir
                                                                    + "', therefore unable to copy to printing folder.");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (IOException ioe) {
                        // Any failure ends processing of every remaining note; it is only logged,
                        // and the handler still lists whatever files exist.
                        log.warn("IOException occured while converting to pdf" + ioe);
                    } catch (Exception e) {
                        log.warn("Exception occured while converting to pdf" + e);
                    }
                }
            };
            t.start();
            // Blocks the request until all note PDFs and attachment copies are written, so the
            // listing that follows can see them.
            t.join();
        }
        t1.join();
        filePathList = getCreatedFileList(request, emdt);

        // A null list means the patient folder was missing; the client then receives the string
        // "NoFolder" instead of a list, with a zero under "dcmQrDTOListSize".
        if (filePathList == null) {
            modelMap.put("filePathList", "NoFolder");
            modelMap.put("dcmQrDTOListSize", 0);
        } else {
            modelMap.put("filePathList", filePathList);
            modelMap.put("filePathListSize", filePathList.size());
        }

        log.info("Printing successful - PDFs created.");
        return modelMap;
    }

    /**
     * Create a folder (if it doesn't exist) in the destination directory, using the current patient's surname, forename and Nhs number in the folder name.
     *
     * @param destintaionDirectoryPath
     * @param app EMDTApplication
     */
    private String createPatientFolder(String destintaionDirectoryPath, EMDTApplication app) {
        // Returns the folder name forename_surname_nhsNumber, for example "F_S_N", after making
        // sure root + name exists; null parts appear as "null" in the name.
        log.debug("Starting createPatientFolder...");
        String patientSurName = app.getPatient().getSurname();
        String patientForeName = app.getPatient().getForename();
        String patientNhsNumber = app.getPatient().getNhsNumber();

        String destinationFolderName = patientForeName + "_" + patientSurName + "_" + patientNhsNumber;
        // The name is appended to the given root without a separator, so the root must end with
        // one.
        String fullDestinationFolderPath = destintaionDirectoryPath + destinationFolderName;
        File destinationFolder = new File(fullDestinationFolderPath);

        if (!destinationFolder.exists()) {
            try {
                log.info("Creating printing folder '" + fullDestinationFolderPath + "'");
                // mkdir creates a single level; a failure is only logged and the name is still
                // returned, so later writes into the folder will fail instead.
                if (! destinationFolder.mkdir()) {
                    log.error("mkdir failed");
                }
            } catch (Exception e) {
                log.error("Unable to make folder '" + fullDestinationFolderPath + "', " + e);
            }
        } else {
            log.debug("Folder exists already: " + fullDestinationFolderPath);
        }
        log.debug("Exiting createPatientFolder...");
        return destinationFolderName;
    }

    /**
     * This method provides the list of files inside the patient's folder.
     *
     * @param request the request
     * @param app EMDTApplication
     * @return the list printDTOList
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private List<PrintDTO> getCreatedFileList(HttpServletRequest request, EMDTApplication app) throws IOException {
        // Lists the patient's print folder, keeps the newest file of each known kind, copies those
        // to the temporary print folder and returns one PrintDTO per kept file, or null when the
        // folder does not exist.
        log.debug("Starting createPatientFolder...");
        List<PrintDTO> filePathList = null;
        File[] files = null;
        PrintDTO printDTO = null;
        File destinationFolder = null;
        String finaltempdestPath = null;
        String filePath = null;
        String fullDestinationFolderPath = null;
        String destinationFolderName = null;
        String destintaionDirectoryPath = null;

        destintaionDirectoryPath = WebApp.properties.getProperty("referrals.print.folder");
        // Called mainly for the folder name, though it also creates the folder if it is missing,
        // so the exists check below normally passes.
        destinationFolderName = createPatientFolder(destintaionDirectoryPath, app);
        fullDestinationFolderPath = destintaionDirectoryPath + destinationFolderName;
        destinationFolder = new File(fullDestinationFolderPath);
        List<File> patientDetails = new ArrayList<File>();

        if (destinationFolder.exists()) {
            filePathList = new ArrayList<PrintDTO>();
            int location = 0;
            File patientDetailsFile = null;
            File referralMetaDataFile = null;
            File referralsReferralFile = null;
            File preTreatmentCTFile = null;
            File generalBloodTestResultsFile = null;
            File responseFile = null;
            File histologyFile = null;
            File preTreatmentMRIScanFile = null;
            File preTreatmentPETCTScanFile = null;
            File postChemoCTScanFile = null;
            File postChemoMRIScanFile = null;
            File otherScanFile = null;

            files = destinationFolder.listFiles();
            // The temporary folder and the web-relative path are prepared only when there is at
            // least one file; with an empty folder the result is an empty list.
            if (files.length > 0) {
                finaltempdestPath = downloadTempLocation(request, app, destinationFolderName);
                // Web-relative path under "PrintPDF/" that the client uses to fetch each copied
                // file.
                filePath = "PrintPDF/" + destinationFolderName + "/";
            }

            // Each file is tested against every kind name, and each kind tracks its own newest
            // file. location is passed by value and so stays 0 in every call.
            for (File newFile : files) {
                patientDetailsFile =
                        getLastModifiedFile(patientDetailsFile, newFile,
                                "Patient_Details", patientDetails, location);
                referralMetaDataFile =
                        getLastModifiedFile(referralMetaDataFile, newFile,
                                "Referrals_ReferralMetaData", patientDetails, location);
                referralsReferralFile =
                        getLastModifiedFile(referralsReferralFile, newFile, "Referrals_Referral_",
                                patientDetails, location);
                preTreatmentCTFile =
                        getLastModifiedFile(preTreatmentCTFile, newFile,
                                "Referrals_PreTreatmentCTScan", patientDetails, location);
                generalBloodTestResultsFile =
                        getLastModifiedFile(generalBloodTestResultsFile, newFile,
                                "Referrals_GeneralBloodTestResults", patientDetails,
                                location);
                responseFile =
                        getLastModifiedFile(responseFile, newFile, "Referrals_Response",
                                patientDetails, location);
                histologyFile =
                        getLastModifiedFile(histologyFile, newFile,
                                "Referrals_Histology", patientDetails, location);

                preTreatmentMRIScanFile =
                        getLastModifiedFile(preTreatmentMRIScanFile, newFile,
                                "PreTreatmentMRIScan", patientDetails, location);
                preTreatmentPETCTScanFile =
                        getLastModifiedFile(preTreatmentPETCTScanFile, newFile,
                                "PreTreatmentPETCTScan", patientDetails, location);
                postChemoCTScanFile =
                        getLastModifiedFile(postChemoCTScanFile, newFile,
                                "PostChemoCTScan", patientDetails, location);
                postChemoMRIScanFile =
                        getLastModifiedFile(postChemoMRIScanFile, newFile,
                                "PostChemoMRIScan", patientDetails, location);
                otherScanFile =
                        getLastModifiedFile(otherScanFile, newFile, "OtherScan",
                                patientDetails, location);
            }
            // Each kept file is read whole and written into the temporary folder; the DTO carries
            // the relative path and name, and an empty modified date.
            for (File object : patientDetails) {
                downloadFiletoTempLocation(app, object, finaltempdestPath);
                printDTO = new PrintDTO();
                printDTO.setFilePath(filePath + object.getName());
                printDTO.setFileName(object.getName());
                printDTO.setLastmodifiedDate("");
                filePathList.add(printDTO);
            }
        }
        return filePathList;
    }

    /**
     * This method is used for removing older files and retaining latest files in patientdetails
     *
     * @param previousFile the previous file
     * @param newFile the new file
     * @param name the name
     * @param patientDetails the patient details
     * @param location the location
     * @return the last modified file
     */
    private File getLastModifiedFile(File previousFile, File newFile, String name,
            List<File> patientDetails, int location) {
        // Matching is by substring, so "Referrals_Referral_" does not match
        // "Referrals_ReferralMetaData..." (an 'M' follows "Referral" there), while
        // "PreTreatmentMRIScan" matches any name containing it.
        if (newFile.getName().contains(name)) {
            if (previousFile == null) {
                previousFile = newFile;
                // Because callers always pass 0, the first file of each kind is inserted at the
                // front, leaving kinds in reverse order of first sighting.
                patientDetails.add(location, previousFile);
                location++;
            } else {
                // A newer or equally recent file takes over its kind's slot in the list, so on a
                // tie the file listed later wins and the list never holds two files of one kind.
                if (new Date(newFile.lastModified()).after(new Date(previousFile.lastModified()))
                        || newFile.lastModified() == previousFile.lastModified()) {
                    // Replace the older file of this kind where it sits in the list
                    int index = patientDetails.indexOf(previousFile);
                    previousFile = newFile;
                    patientDetails.set(index, previousFile);
                }
            }
        }
        return previousFile;
    }

    /**
     * Download temp location.
     *
     * @param request the request
     * @param app EMDTApplication
     * @param destinationFolderName the destination folder name
     * @return the string
     */
    private String downloadTempLocation(HttpServletRequest request, EMDTApplication app,
            String destinationFolderName) {
        // Makes sure the temporary root exists, then clears the patient's folder in it so that
        // only the files copied now remain.
        String tempfilePath = WebApp.properties.getProperty("referrals.print.temp.folder");
        File printPdfTempFolder = new File(tempfilePath);
        if (!printPdfTempFolder.exists()) {
            printPdfTempFolder.mkdir();
        }

        // Built with "/" between root and name, while createPatientFolder below appends the name
        // directly.
        File destintaionDirectoryFolder = new File(tempfilePath + "/" + destinationFolderName);
        if (destintaionDirectoryFolder.exists()) {
            deleteDirectory(destintaionDirectoryFolder);
        }
        destintaionDirectoryFolder.mkdir();

        // Called for the returned name; the path given back is root + name with no separator
        // added.
        String tempDestinationFolderPath = createPatientFolder(tempfilePath, app);
        String finaltempdestPath = tempfilePath + tempDestinationFolderPath;
        return finaltempdestPath;
    }

    /**
     * Download file to temp location.
     *
     * @param app EMDTApplication
     * @param file the file
     * @param finaltempdestPath the finaltempdest path
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void downloadFiletoTempLocation(EMDTApplication app, File file, String finaltempdestPath)
            throws IOException {
        // The whole file is read into memory and written under its own name, replacing any file of
        // that name in the temporary folder.
        byte[] byteArray = downloadFile(app, file.getPath());
        FileOutputStream fosFileOutputStream =
                new FileOutputStream(finaltempdestPath + "/" + file.getName());
        fosFileOutputStream.write(byteArray);
        fosFileOutputStream.close();
        fosFileOutputStream.flush();
    }

    /*
     * This method invokes the jsp url to display that form's data and converts it into PDF and copy's the PDF in the printing folder.
     */
    private void convertingFormDataToPDF(HttpServletRequest request, String patientStr,
            ConsultationNote note) throws Exception {
        // Reads emdt back from the session that the caller has just updated, so the patient and
        // current form match the note being rendered.
        EMDTApplication app = (EMDTApplication) request.getSession().getAttribute("emdt");

        String destinationDirectoryPath = WebApp.properties.getProperty("referrals.print.folder");
        String destinationFolderName = createPatientFolder(destinationDirectoryPath, app);
        // Does nothing but log when the print folder property is blank or the folder is missing;
        // no exception reaches the caller in those cases.
        if (destinationDirectoryPath != null && destinationDirectoryPath.trim().length() > 0) {

            File directory = new File(destinationDirectoryPath);
            if (directory.exists()) {
                String jspUrl = WebApp.properties.getProperty("referrals.archive.JspFormDataConvertedTopdf");
                String urlString = WebApp.properties.getProperty("server.url") + jspUrl;
                String sessionId = request.getSession().getId();

                // The current session id is passed with the request for the form page, which is
                // rendered to XHTML, parsed to a DOM and converted to PDF bytes.
                HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);
                try {
                ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);
                Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, false);

                String formname = note.getFormName();
                String[] formPath = null;
                if (formname != null) {
                    formPath = formname.split("/");
                }
                String formGroupname = "";
                String pdfName = "";
                // For a form name with more than three '/' parts, the third and fourth are used:
                // with patientStr "F_S_N", "a/b/G/H" gives "F_S_N_G_H". Shorter names are used
                // whole, still containing their slashes.
                if (formPath != null && formPath.length > 3) {
                    formGroupname = formPath[2];
                    formname = formPath[3];
                    pdfName = patientStr + "_" + formGroupname + "_" + formname;
                } else {
                    pdfName = patientStr + "_" + formname;
                }

                byte[] buff = JspToPdfUtils.getByteArray(document, urlString);
                Date modifiedDate = note.getModifiedDate();
                // A note with no modified date is stamped with the current time, so its PDF name
                // still gets a timestamp.
                if (modifiedDate == null) {
                    modifiedDate = new Date();
                }
                // The timestamp in pattern yyyyMMMdd_HHmmss.SSS keeps PDFs of the same form apart;
                // getCreatedFileList later keeps only the newest file of each kind.
                synchronized (dateFormat) {
                    pdfName = pdfName + "_" + dateFormat.format(modifiedDate);
                }

                String fullDestinationFilePath =
                        destinationDirectoryPath + destinationFolderName + "/" + pdfName + ".pdf";
                log.debug("Name of PDF is :" + fullDestinationFilePath);
                File destinationFile = new File(fullDestinationFilePath);
                try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                    out.write(buff);
                    out.flush();
                    out.close();
                }
                } finally {
                    connection.disconnect();
                }
            } else {
                log.warn("The archive folder '" + destinationDirectoryPath
                        + "' does not exist.  Unable to save PDFs.");
            }
        } else {
            log.error("Property 'referrals.print.folder' is not configured in webapp.properties.  Unable to convert form data to PDFs.");
        }
    }

    /*
     * This method converting the patients details to a pdf and copy's that file to printing folder.
     */
    private void convertPatientDetailsToPDF(EMDTApplication app, String sessionId, Patient patient)
            throws Exception {

        // Takes the patient as a parameter rather than reading the session, because it runs on its
        // own thread after the handler may have moved on.
        String destinationDirectoryPath = WebApp.properties.getProperty("referrals.print.folder");
        if (destinationDirectoryPath != null && destinationDirectoryPath.trim().length() > 0) {

            File directory = new File(destinationDirectoryPath);
            // Called before the directory check, so it may try to create the patient folder even
            // when the root is missing.
            String destinationFolder = createPatientFolder(destinationDirectoryPath, app);

            if (directory.exists()) {
                String jspUrl =
                        WebApp.properties.getProperty("referrals.archive.patientDetails.JspFormDataConvertedTopdf");
                String urlString = WebApp.properties.getProperty("server.url") + jspUrl;

                // Renders the patient-details page under the caller's session id, just as the note
                // forms are rendered.
                HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);
                try {
                ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);
                Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, false);
                final String foreName = patient.getForename();
                final String surName = patient.getSurname();
                final String nhsNumber = patient.getNhsNumber();
                // The "_Patient_Details" suffix is what getCreatedFileList matches on to find this
                // file.
                String pdfName = foreName + "_" + surName + "_" + nhsNumber + "_Patient_Details";

                log.debug("pdfName--before" + pdfName);
                // A new formatter for each call, separate from the shared field used on the note
                // thread.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd_HHmmss.SSS");

                byte[] buff = JspToPdfUtils.getByteArray(document, urlString);
                pdfName = pdfName + "_" + dateFormat.format(new Date());
                log.debug("pdfName--after" + pdfName);

                String fullDestinationFilePath =
                        destinationDirectoryPath + destinationFolder + "/" + pdfName + ".pdf";
                log.debug("Name of PDF is :" + fullDestinationFilePath);
                File destinationFile = new File(fullDestinationFilePath);
                try (FileOutputStream out = new FileOutputStream(destinationFile)) {
                    out.write(buff);
                    out.flush();
                    out.close();
                }
                String pdfAction = "PDF Forms";
                String pdfMsg =
                        "Patient Details Name: " + patient.getFullName() + ", Nhs Number:"
                                + patient.getNhsNumber();
                // An audit record is written only after the PDF has been saved, under the current
                // user's id and the patient's id.
                Auditor.logAuditRecords(app.getCurrentUser().getId(), patient.getId(), pdfAction,
                        pdfMsg, "REFERRALS", null);
                } finally {
                    connection.disconnect();
                }

            } else {
                log.warn("The archive folder does not exist.  Unable to archive to PDFs.");
            }
        } else {
            log.error("Property 'emdt.archive.pdf.location' is not configured in webapp.properties.  Unable to convert form data to PDFs.");
        }
    }

    /**
     * Reads the given file into a byte array.
     *
     * @param app the app
     * @param fileName the file name
     * @return the byte[]
     * @throws IOException Signals that an I/O exception has occurred.
     */

    public byte[] downloadFile(EMDTApplication app, String fileName) throws IOException {
        log.debug("Starting viewFile...");
        File file = new File(fileName);
        // The length is cast to int and forced up to at least 1, so an empty or missing file
        // yields a single zero byte.
        int fileLength = (int) file.length();
        log.debug("fileLength >> " + fileLength);
        if (fileLength < 1)
            fileLength = 1;
        byte[] byteArray = new byte[fileLength];
        // A missing file is not opened; its zero-filled array is returned as is.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int bytesRead;
            while (-1 != (bytesRead = bis.read(byteArray, 0, byteArray.length))) { //NOSONAR
                log.debug(" Bytes Read in viewFile = " + bytesRead);
            }
            bis.close();
        }

        log.debug("Exiting viewFile...");
        return byteArray;
    }

    /**
     * Checks whether the given file lies inside the given folder.
     *
     * @param folder the folder
     * @param file the file
     * @return true if the file is located below the folder
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static boolean isWithinFolder(String folder, File file) throws IOException {
        // Both paths are made canonical, which resolves ".." and links. For example, with folder
        // "/up" the prefix is "/up/", and "/up/../x" resolves to "/x", so the result is false.
        String base = new File(folder).getCanonicalPath();
        // The trailing separator stops a sibling such as "/upload" from passing as inside "/up".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Deleting Directory.
     *
     * @param file the file
     */
    private void deleteDirectory(File file) {
        File[] imagefiles = null;
        // Deletes only the direct entries of the folder; a non-empty subfolder fails to delete and
        // is logged, and the folder itself is kept.
        if (file.isDirectory()) {
            imagefiles = file.listFiles();
            for (int fileindex = 0; fileindex < imagefiles.length; fileindex++) {
                boolean message = imagefiles[fileindex].delete();
                if (message == true) {
                    log.debug("deleted ");
                } else {
                    log.warn("not deleted ");
                }
            }

        }
    }

}
