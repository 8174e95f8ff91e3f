/*
 * Streams a file from a per-patient temporary folder to the browser as a download, for users
 * holding a referral or management role. The GET handler takes fileName and lets viewFile resolve
 * it under the folder named for the session's current patient and read it. It then writes the
 * bytes with attachment headers; when fileName is absent or the file does not exist, nothing is
 * written.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.util.FileUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class OpenPdfController {
	
	private static final Logger log = LoggerFactory.getLogger(OpenPdfController.class);

	@RequestMapping(value = "/referrals/openPdfController.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		if( ( (WebApp) request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_RECEIVE_REFERRAL","ROLE_MANAGEMENT","ROLE_REFERRAL")) {
			
			String fileName = request.getParameter("fileName");
			
			if (fileName != null) {
				byte[] byteArray = viewFile(request, fileName);
				if (byteArray != null) {
					OutputStream outputStream = response.getOutputStream();
					if (outputStream != null) {
						response.addHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
						response.setContentType("application/octet-stream");
						// The length comes from the byte array itself, and max-age 0 together with
						// a zero Expires date keeps browsers from reusing a cached copy.
						response.setContentLength(byteArray.length);
						response.addHeader("Pragma", "public");
						response.addHeader("Cache-Control", "max-age=0");
						response.setDateHeader("Expires", 0);
						response.setStatus(HttpServletResponse.SC_OK);
						outputStream.write(byteArray);
						outputStream.flush();
						outputStream.close();
					}
				}
			}
			// Returning null after the response body has been written means no view is rendered.
			return null;
		}
		else{
			throw new AccessDeniedException("Privilege violation");
		}
	}

	public byte[] viewFile(HttpServletRequest request, String fileName) throws IOException {
		
		log.debug("Starting viewFile...");
		EMDTApplication app = (EMDTApplication) request.getSession().getAttribute("emdt");
		String destinationFolderName = getPatientFolderName(request, app);
		// keep only the last path component so the file stays inside the patient folder
		String safeFileName = new File(fileName).getName();
		// For fileName "x/report.pdf" and folder "F_S_N", the path is the property value followed
		// directly by "F_S_N/report.pdf", so the property value must end with a separator.
		String tempfilePath = WebApp.properties.getProperty("referrals.print.temp.folder") + destinationFolderName + "/" + safeFileName;
		log.debug("fullPath >> "+tempfilePath);
		File file = new File(tempfilePath);
		if(!file.exists()){
			log.debug("File not found: "+tempfilePath);
			return null;
		}
		// an empty file still gives a one-byte array
		byte[] byteArray = FileUtils.loadFileToByteArray(file);
		log.debug("Exiting viewFile...");
		return byteArray;
	}
	
	private String getPatientFolderName(HttpServletRequest request, EMDTApplication app) {

		log.debug("Starting createPatientFolder...");
		String patientSurName = app.getPatient().getSurname();
		String patientForeName = app.getPatient().getForename();
		String patientNhsNumber = app.getPatient().getNhsNumber();
		// Joins forename, surname and NHS number with underscores to name the folder files are
		// read from; a null part appears as the text "null".
		String destinationFolderName = patientForeName + "_" + patientSurName + "_" + patientNhsNumber;
		return destinationFolderName;
	}
	
}
