/*
 * Writes PDF copies of server-rendered pages into an archive directory named in WebApp.properties.
 * Both methods follow the same path: check the archive flag and location, request server.url plus
 * a configured JSP path using the caller's session id, turn the response into XHTML and then a DOM
 * Document through JspToPdfUtils, and obtain PDF bytes. They then write those bytes to a file
 * named from patient details and a timestamp, log an audit record and disconnect. One archives a
 * single consultation note form; the other archives patient details, skipping incomplete referrals
 * and creating the directory when it is absent.
 */
package com.ralvovio.util;

import com.ralvovio.emdt.utils.JspToPdfUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 *
 * To convert form data to pdf
 *
 */
public class ReferralsToPdfUtils {
	private static final Logger log = LoggerFactory.getLogger(ReferralsToPdfUtils.class);

	/**
	 * Builds the file name from the care spell's patient but audits against the patient argument.
	 * Nothing is written unless archiving is enabled and the directory already exists, because
	 * this method does not create it.
	 */
	public static void convertingFormDataToPDF(ConsultationNote note, CareSpell cs, Patient patient, User user, String sessionId) throws Exception {
		String isArchiveEnabled = WebApp.properties.getProperty("emdt.archive.pdf.enabled", "false");
		if ("true".equalsIgnoreCase(isArchiveEnabled)) {
			String destintationDirectoryPath = WebApp.properties.getProperty("emdt.archive.pdf.location");
			if (destintationDirectoryPath != null && destintationDirectoryPath.trim().length() > 0) {
				File directory = new File(destintationDirectoryPath);
				if (directory.exists()) {
					String jspUrl = WebApp.properties.getProperty("referrals.archive.JspFormDataConvertedTopdf");
					String urlString = WebApp.properties.getProperty("server.url") + jspUrl;
					// Passing the session id lets the JSP render within the caller's session.
					HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);
					ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);
					Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, false);
					String foreName = cs.getPatient().getForename();
					String surName = cs.getPatient().getSurname();
					String nhsNumber = cs.getPatient().getNhsNumber();
					String formname = note.getFormName();
					// The form name is split on '/'. With more than three segments, the third and
					// fourth become group and form, so /x/Group/Form gives ..._Group_Form;
					// otherwise the whole name is used as is, and a null name appears as null.
					String formPath[] = null;
					if (formname != null) {
						formPath = formname.split("/");
					}
					String formGroupname = "";
					String pdfName = "";
					if (formPath != null && formPath.length > 3) {
						formGroupname = formPath[2];
						formname = formPath[3];
						pdfName = foreName + "_" + surName + "_" + nhsNumber + "_" + formGroupname + "_" + formname;
					} else {
						pdfName = foreName + "_" + surName + "_" + nhsNumber + "_" + formname;
					}
					// Gives the month as abbreviated text in the default locale, with resolution
					// to the second.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd_HHmmss");
					byte[] buff = JspToPdfUtils.getByteArray(document, urlString);
					// Stamping the name with the note's modified time ties the file to that form
					// version; the current time is used when none is recorded.
					Date modifiedDate = note.getModifiedDate();
					if (modifiedDate == null) {
						modifiedDate = new Date();
					}
					pdfName = pdfName + "_" + dateFormat.format(modifiedDate);
					String fullDestinationFilePath = new File(directory, pdfName + ".pdf").getPath();
					log.debug("Name of PDF is :" + fullDestinationFilePath);
					File destinationFile = new File(fullDestinationFilePath);
					// FileOutputStream replaces any existing file of the same name, so
					// re-archiving an unchanged note overwrites the earlier PDF.
					FileOutputStream out = new FileOutputStream(destinationFile);
					try {
						out.write(buff);
						out.flush();
					} finally {
						out.close();
					}
					String pdfAction = "PDF Forms";
					String pdfMsg = "PDF Generated For Form" + note.getFormName() + ",  Patient Name:" + patient.getFullName();
					// The record is tagged with the EMDT module, while patient-detail archives use
					// REFERRALS.
					Auditor.logAuditRecords(user.getId(), patient.getId(), pdfAction, pdfMsg, "EMDT", null);
					connection.disconnect();

				} else {
					log.warn("The archive folder does not exist.");
				}
			} else {
				log.error("Archive folder property is empty.");
			}
		} else {
			log.info("emdt.archive.pdf.enabled is not enabled " + isArchiveEnabled);
			isArchiveEnabled = "false";
		}
	}

	/**
	 * This method will archive patient details to PDF
	 * 
	 * @param currentCarespell
	 * @param patient
	 * @param user
	 * @param from
	 * @param sessionId
	 * @throws Exception
	 */
	public static void archivePatientDetails(CareSpell currentCarespell, Patient patient, User user, String from, String sessionId) throws Exception {
		// Referrals still in the incomplete status are not archived.
		if (currentCarespell != null && currentCarespell.getReferralDetails() != null && currentCarespell.getReferralDetails().getReferralStatus().equals(ReferralsUtil.STATUS_INCOMPLETE)) {
			return;

		}

		// No default is given here, so a missing property reads as null and disables archiving.
		String isArchiveEnabled = WebApp.properties.getProperty("emdt.archive.pdf.enabled");
		if ("true".equalsIgnoreCase(isArchiveEnabled)) {
			String destinationDirectoryPath = WebApp.properties.getProperty("emdt.archive.pdf.location");
			if (destinationDirectoryPath != null && destinationDirectoryPath.trim().length() > 0) {
				File directory = new File(destinationDirectoryPath);
				// File.mkdirs reports failure by returning false rather than throwing, so the
				// exists check below decides whether to go on.
				if (!directory.exists()) {
					try {
						directory.mkdirs();
						log.info("Created archive folder " + destinationDirectoryPath);
					} catch (Exception e) {
						log.error("Archive folder did not exist and could not create it : " + destinationDirectoryPath, e);
					}
				}
				if (directory.exists()) {
					// The key is prefixed with from, for example
					// referrals.archive.patientDetails.JspFormDataConvertedTopdf, giving each
					// caller area its own page. If no page is configured, the method returns
					// without writing or logging.
					String jspUrl = WebApp.properties.getProperty(from + ".archive.patientDetails.JspFormDataConvertedTopdf");
					if (jspUrl != null && jspUrl.trim().length() != 0) {
						String urlString = WebApp.properties.getProperty("server.url") + jspUrl;
						HttpURLConnection connection = JspToPdfUtils.openConnection(urlString, sessionId);
						ByteArrayOutputStream xhtmlOutput = JspToPdfUtils.createXhtml(connection);
						Document document = JspToPdfUtils.createDocumentObject(xhtmlOutput, false);
						String foreName = patient.getForename();
						String surName = patient.getSurname();
						String nhsNumber = patient.getNhsNumber();
						String pdfName = foreName + "_" + surName + "_" + nhsNumber;
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMMdd_HHmmss");
						byte[] buff = JspToPdfUtils.getByteArray(document, urlString);
						// The current time is used here, so archives of the same patient made
						// within one second share a name.
						pdfName = pdfName + "_" + dateFormat.format(new Date());
						String fullDestinationFilePath = new File(directory, pdfName + ".pdf").getPath();
						log.debug("Name of PDF is :" + fullDestinationFilePath);
						File destinationFile = new File(fullDestinationFilePath);
						FileOutputStream out = new FileOutputStream(destinationFile);
						try {
							out.write(buff);
							out.flush();
						} finally {
							out.close();
						}
						String action = "PDF Patient Details";
						String pdfMsg = "Patient Details Name: " + patient.getFullName() + ", NHS Number:" + patient.getNhsNumber();
						Auditor.logAuditRecords(user.getId(), patient.getId(), action, pdfMsg, "REFERRALS", null);
						connection.disconnect();
					}
				} else {
					log.warn("The archive folder does not exist: " + destinationDirectoryPath);
				}
			} else {
				log.error("Setup error: Archive folder property is missing empty. Check property emdt.archive.pdf.location");
			}
		} else {
			log.debug("PDF arhive not enabled.");
		}
	}

}
