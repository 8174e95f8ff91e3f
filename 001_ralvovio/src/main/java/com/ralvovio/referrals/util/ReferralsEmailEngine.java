/*
 * Builds plain-text notification emails about patient referrals, image transfers and comments,
 * plus an HTML summary report, and hands each message to a background thread for delivery. Most
 * methods follow the same path: read the SMTP host and a sender address, return after a warning if
 * either is empty, append body lines to an EMailMessage, add recipients, set host and sender, then
 * start a new Thread running ThreadedEMailer so the caller never waits for delivery.
 * notificationReport differs: it renders three HTML tables through generateReferralReportContent
 * and passes them to AttachmentMailer. sendTestEmail is the only instance method and the only one
 * that blocks, joining its mail thread to return the mailer's response. Shared state is limited to
 * the static logger, date format and audit action label.
 */
package com.ralvovio.referrals.util;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.imaging.ImagingStatus;
import com.ralvovio.referrals.dto.ImageTransfersDTO;
import com.ralvovio.referrals.dto.NotificationAcknowledgeReportDTO;
import com.ralvovio.referrals.dto.NotificationEmailReportDTO;
import com.ralvovio.referrals.dto.NotificationReportListDTO;
import com.ralvovio.referrals.exception.EmailEngineException;
import com.ralvovio.util.AttachmentMailer;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.Hl7HtmlUtil;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.util.ThreadedTestEMailer;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.dao.hibernate.HibernateUserDAO;

import jakarta.mail.internet.InternetAddress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member except sendTestEmail is static, so most callers use the class without creating an
 * instance.
 */
public class ReferralsEmailEngine {

	private static final Logger log = LoggerFactory.getLogger(ReferralsEmailEngine.class);

	/**
	 * Shared by both image-transfer notices to print the requested time as a two-digit day, short
	 * month name, four-digit year and 24-hour hours and minutes.
	 */
	private final static SynchronizedDateFormat SDF = new SynchronizedDateFormat("dd MMM yyyy HH:mm");
	
	/**
	 * Action label written to the audit trail by sendSuccessEmailToUser after it starts a send.
	 */
	private static String emailaction = "Email Message Sent";

	/**
	 * Sends a referral notice to a single recipient, with the sender address supplied by the
	 * caller rather than read from properties. referredFromUser and its hospital must be non-null,
	 * because they are read before the enabled check.
	 */
	public static void notify(Patient patient,String fromEmailId, String toEmailId, String emailSubject,User referredFromUser,String primaryClinician) {
		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = fromEmailId;
		String hospitalName = referredFromUser.getHospital().getHospitalName();
		
		// Email counts as enabled only when both host and sender are non-empty; otherwise no
		// message is built and no thread is started.
		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from) ) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject(emailSubject);
		message.appendLine("");
		message.appendLine("Patient details");
		// Forename and surname are joined by one space; string concatenation prints a null part as
		// the text "null".
		message.appendLine("Patient Name                            : " + patient.getForename() +" "+patient.getSurname());
		message.appendLine("NHS Number                              : " + patient.getNhsNumber());
		message.appendLine("Referred To Primary Clinican            : "+ primaryClinician);
		message.appendLine("Referred From                           : " + referredFromUser.getFullName());
		// A missing hospital name is replaced by "Not available" rather than printing "null".
		message.appendLine("Referred From Hospital                  : "+ (hospitalName == null ? "Not available" : hospitalName));
		message.appendLine("");
		message.appendLine("");
		// Date.toString gives the JVM's default timestamp format, not the SDF pattern.
		message.appendLine("Message sent "+new Date());
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		// The InternetAddress constructor parses the address and throws on malformed input; the
		// catch returns, so a bad address means no message and no thread.
		try {
			message.addRecipient(new InternetAddress(toEmailId));
			log.info("Referrals email recipient is " + toEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient " + toEmailId + ", the email has not been sent.", e);
			return;
		}
		// Host and sender are set only after the recipient has been accepted, so an aborted
		// message is never configured.
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine message");
		// The send runs on a new, unmanaged thread; the "Sent." log below only means the thread
		// started, and delivery failures inside ThreadedEMailer are not reported back here.
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");
	}

	/**
	 * Sends the referrer an automated acknowledgement with a fixed subject, following the same
	 * steps as notify, then records an audit entry. currentUser and its hospital must be non-null.
	 */
	public static void sendSuccessEmailToUser(User currentUser, Patient patient,String fromEmailId, String toEmailId,String primaryClinician) {
		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = fromEmailId;
		String hospitalName = currentUser.getHospital().getHospitalName();
		// Both warnings are logged whichever of host or sender is empty.
		if (StringUtils.isEmpty(smtpHost)||StringUtils.isEmpty(from)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			log.warn("Email address not present - check webapp.email.success.from");
			return;
		}
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject("Referral of patient");
		message.appendLine("");
		String line1 = "Thank you for referring your patient to Riverside Hepatology Group for our consideration.";
		message.appendLine(line1);
		message.appendLine("Patient Name                           : " + patient.getForename() +" "+patient.getSurname());
		message.appendLine("Patient NHS Number                     : " + patient.getNhsNumber());
		message.appendLine("Referred To Primary Clinican           : "+ primaryClinician);
		message.appendLine("Referred From                          : " + currentUser.getFullName());
		message.appendLine("Referred From Hospital                 : " + (hospitalName == null ? "Not available" : hospitalName));
		message.appendLine("");
		message.appendLine("");
		message.appendLine("This is an automated response.");
		message.appendLine("Message sent "+new Date());
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		try {
			message.addRecipient(new InternetAddress(toEmailId));
			log.info("Referrals email recipient is " + toEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient " + toEmailId + ", the email has not been sent.", e);
			return;
		}
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine message");
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		
		// The audit record is written as soon as the send thread starts, whatever the outcome of
		// delivery; the early returns above mean no record when email is disabled or the recipient
		// address is rejected.
		String refSuccessMsg = " Referral Success Email message  from "+ fromEmailId +" to  " +toEmailId;
		Auditor.logAuditRecords(currentUser.getId(), patient.getId(),emailaction,refSuccessMsg,"REFERRALS",null);
		log.info("Sent.");
	}

	/**
	 * Notifies the imaging admin and a list of users that a transfer is late. The sender comes
	 * from the notification property rather than from the caller, and toUserEmails must be
	 * non-null because it is iterated.
	 */
	public static void notifyDelayedImageTransfer(Patient patient, ImagingStatus imagingStatus, String hospitalName, String referringUser, String timeExpected, List<String> toUserEmails, String modeOfTransfer,String primaryClinician) {

		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = WebApp.properties.getProperty("emdt.referral.notification.email.from");
		// The admin address is optional here; an empty value just leaves the admin off the
		// message.
		String pacsAdmin = WebApp.properties.getProperty("imaging.sysadmin.notification.email.address");

		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}

		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);

		EMailMessage message = new EMailMessage();
		message.setSubject("Image transfer is delayed");

		message.appendLine("");
		message.appendLine("");
		String line1 = "An image transfer for patient does not appear to have arrived within the expected time.";
		String line2 = "This may indicate a problem.";

		message.appendLine(line1);
		message.appendLine(line2);
		message.appendLine("");

		message.appendLine("");
		message.appendLine("Patient details");
		message.appendLine("Patient Name                           : " + patient.getForename()+" "+ patient.getSurname());
		message.appendLine("Patient NHS Number                     : " + patient.getNhsNumber());
		message.appendLine("Referred To Primary Clinican           : "+ primaryClinician);
		message.appendLine("Referring User                         : "+ referringUser);
		message.appendLine("Referred From Hospital                 : "+ hospitalName);
		message.appendLine("Image accession number                 : " + imagingStatus.getAccessionNumber());
		message.appendLine("Time requested                         : " + SDF.format(imagingStatus.getStartDate()));
		// timeExpected and modeOfTransfer are printed exactly as passed, so the caller controls
		// their format.
		message.appendLine("Expected arrival                       : " + timeExpected);
		message.appendLine("Sent by method                         : " + modeOfTransfer);
		message.appendLine("");
		message.appendLine("");
		message.appendLine("Message sent "+new Date());
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);

		// A rejected admin address is logged but not fatal, so the user addresses below are still
		// tried.
		try {
			if (StringUtils.isNotEmpty(pacsAdmin)) {
				message.addRecipient(new InternetAddress(pacsAdmin));
			}
		} catch (Exception e) {
			log.error("Unable to add PACS Admin email recipient " + pacsAdmin, e);
		}

		// Each user address is parsed on its own; a malformed one is logged and skipped without
		// affecting the others.
		for (String toEmailId : toUserEmails) {
			try {
				message.addRecipient(new InternetAddress(toEmailId));
				log.info("Referrals email recipient is " + toEmailId);
			} catch (Exception e) {
				log.error("Unable to add email recipient " + toEmailId, e);
			}
		}

		// Sending goes ahead with any non-empty subset of recipients. For example, an empty admin
		// property and two malformed user addresses leave the list empty, so the method returns
		// here.
		if (message.getRecipients().size() == 0) {
			log.error("Email will not be sent because no recipients could be added.");
			return;
		}

		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine message");
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");

	}

	/**
	 * Notifies only the imaging admin that a transfer failed, so unlike the delayed notice the
	 * admin address is required and its absence disables the send.
	 */
	public static void notifyFailedImageTransfer(ImagingStatus imagingStatus, String remoteHospitalOrgCode) {

		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = WebApp.properties.getProperty("emdt.referral.notification.email.from");
		String pacsAdmin = WebApp.properties.getProperty("imaging.sysadmin.notification.email.address");

		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from) || StringUtils.isEmpty(pacsAdmin)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}

		// The hospital service is fetched from the Spring context by bean name;
		// remoteHospitalOrgCode must resolve to a hospital, because its name is read straight
		// away.
		HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");
		Hospitals hospitals =  hospitalsService.loadHospitalByOrgCode(remoteHospitalOrgCode);
	    String hospitalName=	hospitals.getHospitalName();
	    
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject("Image transfer failed");
        
		// The patient and its care-spell list must be non-null, since the list's size is read
		// directly.
		Patient patient = imagingStatus.getPatient();
		String primaryClinician = null;
		List<CareSpell> cs = patient.getCareSpells();
		
		if(cs.size() >0){
			// primaryClinician is reset for every care spell, so only the last spell in the list
			// decides the printed value. That value is "Any" when the spell has referral details,
			// no primary clinician and a team referral; the clinician's username when it has
			// referral details and a clinician; otherwise null. For example, a first spell with
			// clinician "abc" followed by a spell without referral details prints "null".
			for(CareSpell careSpell : cs){
				primaryClinician = null;
				if (careSpell.getReferralDetails() != null) {
				if((careSpell.getPrimaryClinician() == null) && careSpell.getReferralDetails().getTeam()){
					primaryClinician = "Any";
					// continue only skips the clinician check below, which would find no clinician
					// anyway.
					continue;
				}
				if(careSpell.getPrimaryClinician() != null){
					primaryClinician = careSpell.getPrimaryClinician().getUsername();
				}
				}
			}
		}
		

		message.appendLine("");
		message.appendLine("");


		String line1 = "An image transfer from a external hospital site has failed.";
		message.appendLine(line1);
		message.appendLine("");
		message.appendLine("Patient name                   : " + patient.getFullName());
		message.appendLine("Patient NHS number             : " + patient.getNhsNumber());
		message.appendLine("Patient hospital number        : " +patient. getHospitalNumber());
		message.appendLine("");
		message.appendLine("Image accession number         : " + imagingStatus.getAccessionNumber());
		// The code printed here comes from the hospital on imagingStatus, while the name on the
		// next line comes from the lookup by remoteHospitalOrgCode.
		message.appendLine("Sending hospital org code      : " + imagingStatus.getHospital().getHospitalCode());
		message.appendLine("Referred From Hospital         : "+ hospitalName);
		message.appendLine("Referred To Primary Clinican   : "+ primaryClinician);
		message.appendLine("Error description              : " + imagingStatus.getErrorDescription());
		message.appendLine("");
		// imagingStatus must carry a transfer method and a start date, because both are
		// dereferenced while the body is built.
		message.appendLine("Sent by method                 : " + imagingStatus.getImageTransferMethod().getImgTransCode());
		message.appendLine("Time requested                 : " + SDF.format(imagingStatus.getStartDate()));
		message.appendLine("");
		message.appendLine("");
		message.appendLine("Message sent "+new Date());
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		// The admin is the only recipient, so a rejected address ends the method without sending.
		try {
			message.addRecipient(new InternetAddress(pacsAdmin));
			log.info("PACS admin email recipient is " + pacsAdmin);
		} catch (Exception e) {
			log.error("Unable to add email recipient " + pacsAdmin + ", the email has not been sent.", e);
			return;
		}
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine image failure message");
		
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");
	}

	/**
	 * Tells the user named by userName that currentUser changed a referred patient's form. The
	 * sender is currentUser's email, and the recipient is looked up through a new HibernateUserDAO
	 * before the enabled check, so the lookup runs even when email is disabled.
	 */
	public static void notifyAlreadyReferedPatient(User currentUser,String formName,String referingHospitName,Patient patient,String userName) {
		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = currentUser.getEmail();

		UserDAO userDao = new HibernateUserDAO();
		String toEmailId = userDao.findEmailAddressByUserName(userName);
		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject("Amended information for " +patient.getFullName());
		message.appendLine("");
		// The body prints currentUser.getName() and the patient's full name and NHS number inline,
		// with referingHospitName and formName given by the caller.
		message.appendLine("Please note that user "+currentUser.getName()+" at hospital "+referingHospitName+" has added or modified information about the patient "+
				patient.getFullName()+" having NHS no. "+patient.getNhsNumber()+".");
		message.appendLine("");
		message.appendLine("The information is in form "+formName+".");
		message.appendLine("");
		message.appendLine("Date and Time: "+ new Date());
		message.appendLine("");
		message.appendLine("Note: this is an automatically generated email - please do not reply.");
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		// A rejected or missing recipient is logged here instead of returning, as the earlier
		// methods do.
		try {
			log.info("Referrals email recipient is " + toEmailId);
			message.addRecipient(new InternetAddress(toEmailId));

		} catch (Exception e) {
			log.error("Unable to add email recipient", e);
		}
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine message");
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");
	}


	/**
	 * Emails the two-week report as an attachment through AttachmentMailer rather than
	 * EMailMessage, so the SMTP property check used elsewhere does not happen here. The plain-text
	 * body is built with explicit newline characters because it is a single string.
	 */
	public static void notificationReport(String toEmailId,NotificationReportListDTO notificationReportListDTO, boolean isRef,
			boolean isAdmin, boolean isMgtuser) {
		StringBuffer bodyContent = new StringBuffer();
		String subject = "Notification Report for Last 2 weeks";

		bodyContent.append("Message sent " + new Date() + "\n");
		bodyContent.append("--\n");
		bodyContent.append("Acme eMDT Referrals\n");
		String serverLink = WebApp.properties.getProperty("server.url");
		bodyContent.append(serverLink+"\n");

		// AttachmentMailer takes a list of recipients; this report goes to exactly one address.
		List<String> recipients = new ArrayList<>();
		recipients.add(toEmailId);
		log.info("Sending ReferralsEmailEngine message");

		// The HTML is rendered on the caller's thread before the mail thread starts, so the DTO is
		// read completely before sending begins.
		String reportContent = generateReferralReportContent(notificationReportListDTO);

		Thread t = new Thread(new AttachmentMailer(recipients,subject,bodyContent.toString(),reportContent));
		t.start();
		log.info("Sent.");


	}

	/**
	 * Renders up to three HTML tables, for referrals, outstanding acknowledgements and image
	 * transfers, each emitted only when its list is non-empty. All three lists must be non-null,
	 * because size() is called on each. The document head, table styles and first heading are
	 * written as part of the referrals section, and the closing body and html tags are always
	 * appended.
	 */
	public static String generateReferralReportContent(NotificationReportListDTO notificationReportListDTO) {

		StringBuilder html = new StringBuilder();

		List<NotificationEmailReportDTO> referralDetails = notificationReportListDTO.getNotificationEmailReportDTO();
		List<NotificationAcknowledgeReportDTO> ackReportDetails = notificationReportListDTO.getNotificationAckReportDTO();
		List<ImageTransfersDTO> imageTransferDetails = notificationReportListDTO.getImageTransfersDTO();


		if(referralDetails.size() > 0) {
			log.info("Creating the Referrals report");

			html.append("<html>");
			html.append("<head><style>");
			html.append("table { border: 1px solid; padding: 0; border-collapse:collapse; } table,th, td { border: 1px lightgray solid; } td { padding: 3px; } th { background: #f8f8f8; vertical-align: top; }");
			html.append("</style></head>");
			html.append("<body>");
			html.append("<h2>Notification Summary Report</h2>");
			// The header declares 13 columns and the title cell spans colspan=13; adding or
			// removing a column means changing the colspan, the header cells and the row cells
			// together.
			html.append("<TABLE><THEAD> <TR><TD colspan=13>Referrals Activity for previous 2 weeks</TD></TR> <TR><TH>Date Referrals Received</TH><TH>Days Elapsed</TH><TH>Patient Name</TH><TH>DOB</TH><TH>Age</TH><TH>NHS Number</TH><TH>Referred To</TH><TH>Referred by Consultant/Speciallist</TH><TH>Ref.Submitted by</TH><TH>Referring Hospital</TH><TH>Images Arrived</TH><TH>Response Sent</TH><TH>Acknowledgement Received</TH></TR></THEAD><TBODY>");

			for(NotificationEmailReportDTO refDetails: referralDetails) {
				// Referrals with no date are left out entirely, so the date cell below always has
				// a value.
				if (refDetails.getReferralDate() != null) {
					html.append("<TR>"
							+ "<TD>" + escapeHtml(refDetails.getReferralDate() != null ? refDetails.getReferralDate(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getDaysOld()!= null ? refDetails.getDaysOld(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getPatientName()!= null? refDetails.getPatientName(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getDateOfBirth()!= null? refDetails.getDateOfBirth(): "") + "</TD>"
							+"<TD>" + escapeHtml(refDetails.getAge() != null ? refDetails.getAge() : "-") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getNHSNumber()!= null? refDetails.getNHSNumber(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getReferredTo()!= null? refDetails.getReferredTo(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getReferredByConsultant()!= null? refDetails.getReferredByConsultant(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getRefSubmittedBy() != null ? refDetails.getRefSubmittedBy(): "")  + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getReferringHospital()!= null? refDetails.getReferringHospital(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getImagesArrived()!= null? refDetails.getImagesArrived(): "") + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getResponseSent()!= null ? refDetails.getResponseSent(): "")  + "</TD>"
							+ "<TD>" + escapeHtml(refDetails.getAcknowledgementReceived()!= null ? refDetails.getAcknowledgementReceived(): "") + "</TD>"
							+ "</TR>");					
				}

			}
			html.append("</TBODY></TABLE>");

		}

		if(ackReportDetails.size() > 0) {

			log.info("Creating the Acknowledge report");
			html.append("");
			html.append("");
			html.append("");
			html.append("<h2>Acknowledgement Report</h2>");
			html.append("");
			// This table has 12 columns, with no images-arrived column, and colspan=12 to match.
			html.append("<TABLE><THEAD> <TR><TD colspan=12>Actions Outstanding</TD></TR><TR><TH>Date Referrals Received</TH><TH>Days Elapsed</TH><TH>Patient Name</TH><TH>DOB</TH><TH>Age</TH><TH>NHS Number</TH><TH>Referred To</TH><TH>Referred by Consultant/Speciallist</TH><TH>Ref.Submitted by</TH><TH>Referring Hospital</TH><TH>Response sent</TH><TH>Acknowledgement Received</TH></TR></THEAD><TBODY>");

			for(NotificationAcknowledgeReportDTO ackDetails: ackReportDetails) {

				// Only rows with both a response sent and an acknowledgement date are listed;
				// other rows are dropped without a placeholder.
				if (ackDetails.getResponseSent() != null && ackDetails.getAckDate() != null) {
					html.append("<TR>"
							+ "<TD>" + escapeHtml(ackDetails.getAckReceived()!= null ? ackDetails.getAckReceived() : "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getDaysOld()!= null ? ackDetails.getDaysOld(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getPatientName()!= null? ackDetails.getPatientName(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getDateOfBirth()!= null? ackDetails.getDateOfBirth(): "") + "</TD>"
							+"<TD>" + escapeHtml(ackDetails.getAge() != null ? ackDetails.getAge(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getNHSNumber()!= null? ackDetails.getNHSNumber(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getReferredTo()!= null? ackDetails.getReferredTo(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getReferredByConsultant()!= null? ackDetails.getReferredByConsultant(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getRefSubmittedBy() != null ? ackDetails.getRefSubmittedBy(): "")  + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getReferringHospital()!= null? ackDetails.getReferringHospital(): "") + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getResponseSent()!= null ? ackDetails.getResponseSent(): "")  + "</TD>"
							+ "<TD>" + escapeHtml(ackDetails.getAcknowledgementReceived()!= null ? ackDetails.getAcknowledgementReceived(): "") + "</TD>"
							+ "</TR>");
				}
			}
			html.append("</TBODY></TABLE>");

		}

		// Image-transfer rows are not filtered; every entry in the list gets a row.
		if(imageTransferDetails.size() >0) {

			log.info("Creating the Referrals report");
			html.append("");
			html.append("<h2>Notification Summary Report</h2>");
			html.append("");
			html.append("<TABLE><THEAD> <TR><TD colspan=6>Image Transfer Details </TD></TR> <TR><TH>Patient Name</TH><TH>Ref.Hospital Number</TH><TH>Ref.Hospital Name</TH><TH>Date Requested</TH><TH>Image Transfer Method</TH><TH>Description</TH> </TR></THEAD><TBODY>");

			for(ImageTransfersDTO imgTransDetails : imageTransferDetails) {


				html.append("<TR>"
						+ "<TD>" + escapeHtml(imgTransDetails.getPatientName()!= null ? imgTransDetails.getPatientName(): "") + "</TD>"
						+ "<TD>" + escapeHtml(imgTransDetails.getHospitalNumber()!= null? imgTransDetails.getHospitalNumber(): "") + "</TD>"
						+ "<TD>" + escapeHtml(imgTransDetails.getRefHospName()!= null? imgTransDetails.getRefHospName(): "") + "</TD>"
						+ "<TD>" + escapeHtml(String.valueOf((imgTransDetails.getDateRequested()!= null ? imgTransDetails.getDateRequested(): ""))) + "</TD>"
						+ "<TD>" + escapeHtml(imgTransDetails.getImgTransMethod()!= null? imgTransDetails.getImgTransMethod(): "") + "</TD>"
						+ "<TD>" + escapeHtml(imgTransDetails.getProbDescription() != null ? imgTransDetails.getProbDescription(): "")  + "</TD>"						
						+ "</TR>");					

			}
			html.append("</TBODY></TABLE>");
		}

		html.append("");
		html.append("</body></html>");
		html.append("");

		log.debug("Exit generateReferralsReportContent, size is "+html.length());

		return html.toString();
	}

	/**
	 * Replaces the five characters that are special in HTML with entities and copies all others
	 * unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf renders null as "null", which is why callers substitute an empty string
		// before calling.
		return Hl7HtmlUtil.escapeHtml(String.valueOf(value));
	}
	
	/**
	 * Sends a plain notice that the two-week report has no activity; the sender comes from
	 * webapp.email.from rather than the referral notification property.
	 */
	public static void notificationReportNoRecords(String toEmailId) {
		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = WebApp.properties.getProperty("webapp.email.from");

		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}

		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject("Notification Summary Report");
		message.appendLine("This is the notification summary report.");
		
		message.appendLine("However, there was no patient activity for the last two weeks, hence this report is empty.");
		message.appendLine("");
		message.appendLine("Date and Time: "+new Date());
		message.appendLine("");
		message.appendLine("Note: this is an automatically generated email - please do not reply.");
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");

		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);

		// A rejected recipient is logged and the method carries on to configure and start the
		// send.
		try {
			message.addRecipient(new InternetAddress(toEmailId));
			log.info("Referrals email recipient is " + toEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient", e);
		}
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending ReferralsEmailEngine message");
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");
		
	}

	/**
	 * Sends a message using the host and sender passed in, not those in properties, and waits for
	 * the result. It returns null when either value is empty. synchronized serializes calls only
	 * on the same instance, so separate instances can send at the same time.
	 */
	public synchronized String sendTestEmail(String smtpHost, String from, String mailMessage, String toEmailId,
			String emailSubject) throws EmailEngineException {

		String mailResponse = null;

		try {
			if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
				log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
				return mailResponse;
			}

			log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
			EMailMessage message = new EMailMessage();
			message.setSubject(emailSubject);

			message.appendLine("");
			message.appendLine(mailMessage);
			message.appendLine("");
			message.appendLine("Date and Time: "+new Date());
			message.appendLine("");
			message.appendLine("Note: this is an automatically generated email - please do not reply.");
			message.appendLine("--");
			message.appendLine("Acme eMDT Referrals");

			String serverLink = WebApp.properties.getProperty("server.url");
			message.appendLine(serverLink);

			// A rejected recipient is logged here and does not by itself raise
			// EmailEngineException.
			try {
				message.addRecipient(new InternetAddress(toEmailId));
				log.info("TestEmail recipient is " + toEmailId);
			} catch (Exception e) {
				log.error("Unable to add email recipient", e);
			}
			message.setSmtpHost(smtpHost);
			message.setSender(from);
			log.info("Sending TestEmail message");
		
           	// Unlike the other methods, the mailer object is kept so that its response can be read
           	// once the thread ends.
           	ThreadedTestEMailer threadedTestEMailer = new ThreadedTestEMailer(message);
			Thread t = new Thread(threadedTestEMailer);
			t.start();
			// join blocks until the mailer thread finishes; reading getMailResponse after join
			// ensures the value the thread wrote is visible here.
			t.join();
			mailResponse = threadedTestEMailer.getMailResponse();
		} catch (Exception exception) {
			log.error("Failed to sent the test mail, reason=", exception);
			throw new EmailEngineException("Unable to send test mail.", exception);
		}
		log.info("TestEmail Sent...");
		return mailResponse;

	}

	/**
	 * Tells toEmailId that a comment is waiting. Only the SMTP host is checked; the caller's from
	 * address is used unchecked as the sender and is also quoted in the body text.
	 */
	public static void sendCommentEmail(String from, String toEmailId, String emailSubject) {
		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");

		if (StringUtils.isEmpty(smtpHost)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;
		}

		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);
		EMailMessage message = new EMailMessage();
		message.setSubject(emailSubject);
		message.appendLine("You have been sent a comment from " + from);
		message.appendLine("Please login to eMDT to view the comment.");
		message.appendLine("");
		message.appendLine("Date and Time: "+new Date());
		message.appendLine("");
		message.appendLine("Note: this is an automatically generated email - please do not reply.");
		message.appendLine("--");
		message.appendLine("Acme eMDT Referrals");

		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);

		// A rejected recipient is logged and the send thread is still started.
		try {
			message.addRecipient(new InternetAddress(toEmailId));
			log.info("Referrals email recipient is " + toEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient", e);
		}
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		log.info("Sending comment notification message");
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");
	}

}
