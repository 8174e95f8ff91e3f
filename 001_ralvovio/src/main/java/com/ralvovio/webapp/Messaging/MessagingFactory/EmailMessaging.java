/*
 * Builds and sends notification emails for messaging events. notify marks the DTO as an EMAIL
 * message, chooses subject and content property keys for the event, and fills an EMailMessage from
 * the map that MessagingUtils returns. It then passes the message to a send helper picked by
 * emailType. Plain and image emails go out on a background thread that nobody waits for, while
 * test emails block until their sender thread ends. Messaging.properties is loaded once in the
 * constructor and supplies the default test text. SMTP host, sender and server URL come from
 * WebApp.properties.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.util.ThreadedTestEMailer;
import com.ralvovio.webapp.Messaging.utils.MessagingUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.mail.internet.InternetAddress;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Sends notifications by email.
 * 
 */
@Service("emailMessaging")
public class EmailMessaging implements IMessagingFactory {

	private static final Logger log = LoggerFactory.getLogger(EmailMessaging.class);

	/**
	 * The leading slash makes Class.getResource look from the classpath root, not relative to this
	 * class's package.
	 */
	private static final String MESSAGING_PROPS_FILENAME = "/Messaging.properties";

	/** Properties used in Messaging */
	private Properties properties;

	/**
	 * Loading happens once per instance. If it fails, properties stays null and getKeyValue
	 * returns null for every key.
	 */
	public EmailMessaging() {
		initialiseProperties();
	}

	@Override
	public void notify(MessagingDTO messagingDTO) {

		// Records the EMAIL channel on the caller's DTO before the details map is built from that
		// DTO.
		messagingDTO.setlMessagingType(MessagingConstants.MessagingTypeEnum.EMAIL);
		MessagingConstants.MessagingEnum messaging = messagingDTO.getlMessaging();

		// The map starts empty, so a messaging value with no case below leaves map.get("subject")
		// and map.get("content") returning null.
		Map<String, String> map = new HashMap<String, String>();
		String eventType = null;
		// This value picks the send helper after the switch. Only IMAGE_TRANSFER_DELAYED, TEST and
		// NOTIFICATION_REPORT change it, so every other case uses the plain route.
		String emailType = "plain";

		switch (messaging) {

		case NEW_PATIENT_ARRIVAL:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.newPatientArrived",
					"emailContents.newPatientArrived");
			// eventType is used only as a label in sendEmail's log line. It does not appear in the
			// message itself.
			eventType = "Acknowledgement Notification";
			break;

		case REFERAL_REMINDER_SEND_RESPONSE:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.sendReferralSendByResponse",
					"emailContents.sendReferralSendByResponse");
			eventType = "Acknowledgement Notification";
			break;

		case PAT_INFO_AMENDED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.patientInformationAmended",
					"emailContents.patientInformationAmended");
			eventType = "Patient Information Notification Amended";
			break;

		case REFERRAL_ACK:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.sendReferralAcknowledgementEmail",
					"emailContents.reminderAcknowledgementResponse");
			eventType = "Acknowledgement Notification";
			break;

		case RESPONSE_FOR_PATIENT_ARRIVED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.responseArrived",
					"emailContents.responseArrived");
			eventType = "Acknowledgement Notification";
			break;

		case PATIENT_REFERRED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.PatientReferred",
					"emailContents.PatientReferred");
			eventType = "Patient Referred Notification";
			break;

		case IMAGE_TRANSFER_DELAYED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.ImageTransferDelayed",
					"emailContents.ImageTransferDelayed");
			emailType = "image";
			break;
		case TEST:
			// For TEST, sendTestEmail later replaces the body with a new buffer. Only the subject
			// set from this map carries over.
			emailType = "test";
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.TestEmail", "emailContents.TestEmail");
			eventType = "";
			break;
		case IMAGE_TRANSFER_FAILED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.imagetransferFailed",
					"emailContents.ImageTransferFailed");
			eventType = "";
			break;
		case NOTIFICATION_REPORT:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.notificationReport", "");
			emailType = "notify";
			eventType = "";
			break;

		case COMMENT_MADE:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.commentNotification", "emailContents.comments");
			eventType = "Comment Notification";
			break;

		case RESPONSE_SENT:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			eventType = "";
			break;
		case PAT_RESP_REMINDER:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			eventType = "";
			break;
		case IMAGE_ARRIVED:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "", "");
			eventType = "";
			break;
		case REMINDER_ACK_RESPONSE:
			map = MessagingUtils.getMessagingDetailsMap(messagingDTO, "emailSubject.reminderAcknowledgementResponse",
					"emailContents.reminderAcknowledgementResponse");
			eventType = "Reminder Notification";
			break;
		default:
			break;
		}
		User currentUser = messagingDTO.getCurrentUser();
		Patient patient = messagingDTO.getlPatient();
		CareSpell currentCareSpell = messagingDTO.getlCurrentCareSpell();
		User emailRecipientUser = messagingDTO.getlToUser();

		// The subject and first body line are set here, before any helper runs, because the
		// helpers only append footer lines after this text.
		EMailMessage message = new EMailMessage();
		message.setSubject(map.get("subject"));
		message.appendLine(map.get("content"));

		// The plain route sends from the current user's email address to the recipient user's
		// address. A DTO without a current user sends from emdt.referral.notification.email.from.
		if (emailType.equals("plain")) {
			// sending a plain notification email
			sendEmail(message, eventType, emailRecipientUser.getEmail(), currentUser != null ? currentUser.getEmail() : WebApp.properties.getProperty("emdt.referral.notification.email.from"));
		} else if (emailType.equals("image")) {
			// sending an image transfer delayed email
			sendImageRelatedEmail(currentUser, patient, currentCareSpell.getReferralDetails(), messagingDTO.getlMessage(), emailRecipientUser,
					message);

		} else if (emailType.equals("test")) {
			// sending an test email
			sendTestEmail(messagingDTO, message);
		} else if (emailType.equals("notify")) {
			// sending a notification report
			notificationReport(messagingDTO, map, emailRecipientUser, message);
		}

	}

	/**
	 * Get the value of <code>key</code> in the properties
	 * 
	 * @param key
	 *            required key in the properties
	 * @return the value of <code>key</code>
	 */
	private String getKeyValue(String key) {

		// The null check covers a failed load in initialiseProperties, where the field is never
		// assigned.
		return properties != null ? properties.getProperty(key) : null;
	}

	/**
	 * Initialise properties from Messaging file
	 * 
	 */
	private void initialiseProperties() {
		log.debug("Setting up Messaging.properties");
		// getResource returns null when the file is not on the classpath, which leads to the error
		// branch below.
		URL u = getClass().getResource(MESSAGING_PROPS_FILENAME);

		if (u != null) {
			try {
				URI u1 = u.toURI();
				if (u1.getPath() == null) {
					log.warn(MESSAGING_PROPS_FILENAME + " cannot be read as a file (" + u1 + ") - messaging will not be available.");
					return;
				}
				File propsFile = new File(u1.getPath());
				log.debug(MESSAGING_PROPS_FILENAME + " path is " + propsFile.getAbsolutePath());

				FileWatchProperties fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties(new Properties())));

				fwp.load(propsFile);

				// The field is assigned only after load succeeds, so a failed load leaves it null.
				this.properties = fwp;
			} catch (URISyntaxException e) {
				// Both failures are logged rather than thrown, so the constructor always
				// completes.
				log.error("URIException - messaging will not be available. " + e);
			} catch (IOException e1) {
				log.error("IOException - messaging lookup will not be available. " + e1);
			}

		} else {
			log.error(MESSAGING_PROPS_FILENAME + " not found - messaging service will not be available.");
		}
	}

	/**
	 * Sends an email about image transfer. Unlike sendEmail, the sender address comes from
	 * WebApp.properties, and both the SMTP host and that sender must be set or nothing is sent. If
	 * a PACS admin address is configured, it is added as a recipient before the target user. A bad
	 * address is logged and skipped. The message is then handed to a ThreadedEMailer on a new
	 * thread.
	 */
	private void sendImageRelatedEmail(User lCurrentUser, Patient lPatient, ReferralDetails lReferralDetails, String lMessage, User lToUser,
			EMailMessage message) {

		// Helper method to send an email

		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");
		String from = WebApp.properties.getProperty("emdt.referral.notification.email.from");
		String pacsAdmin = WebApp.properties.getProperty("imaging.sysadmin.notification.email.address");

		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
			log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
			return;

		}
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);

		// The footer goes after the body set in notify, so it always ends the message.
		message.appendLine("");
		message.appendLine("This email was automatically generated - please do not reply to this message.");
		message.appendLine("");
		message.appendLine("--");
		message.appendLine("Ralvovio eMDT Referrals");
		message.appendLine("");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		// Date.toString prints in the server's default time zone.
		message.appendLine("Message sent " + (new Date()));

		try {

			// The admin copy is optional: an empty setting skips it without logging.
			if (StringUtils.isNotEmpty(pacsAdmin)) {
				message.addRecipient(new InternetAddress(pacsAdmin));
			}

		} catch (Exception e) {
			log.error("Unable to add PACS Admin email recipient " + pacsAdmin, e);
		}

		String toEmailId = lToUser.getEmail();
		try {
			message.addRecipient(new InternetAddress(toEmailId));
			log.info("Referrals email recipient is " + toEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient " + toEmailId, e);
		}

		message.setSmtpHost(smtpHost);
		message.setSender(from);

		log.info("Sending EmailMessaging message");

		// The thread is started but not joined, so notify returns before delivery. Any failure
		// inside ThreadedEMailer is not reported here, and "Sent." only means the thread has
		// started.
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");

	}

	/**
	 * Sends a plain notification. Only the SMTP host is required here. The sender is the
	 * caller-supplied address, which notify takes from the current user. emailFor appears only in
	 * the log.
	 */
	private void sendEmail(EMailMessage message, String emailFor, String toEmailAddress, String senderEmailAddress) {
		// Helper method to send an email

		String smtpHost = WebApp.properties.getProperty("referrals.smtp.host");

		if (StringUtils.isEmpty(smtpHost)) {
			log.warn("Email not enabled - check referrals.smtp.host in webapp.properties");
			return;

		}
		log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + senderEmailAddress);

		message.appendLine("");
		message.appendLine("This email was automatically generated - please do not reply to this message.");
		message.appendLine("");
		message.appendLine("--");
		message.appendLine("Ralvovio eMDT Referrals");
		message.appendLine("");
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		// Everything inside the parentheses is joined as strings, so the line reads "Message sent
		// <date> to <address>".
		message.appendLine("Message sent " + (new Date() + " to " + toEmailAddress));

		try {
			// An address that InternetAddress cannot parse throws an exception. It is caught and
			// logged, and the send still proceeds.
			message.addRecipient(new InternetAddress(toEmailAddress));
			log.info("Referrals email recipient is " + toEmailAddress);
		} catch (Exception e) {
			log.error("Unable to add email recipient", e);
		}

		message.setSmtpHost(smtpHost);
		message.setSender(senderEmailAddress);

		log.info("Sending " + emailFor + " message");

		// hijack a new thread to do the work - don't wait for it to return
		startThread(message);
	}

	/**
	 * Kick off the send in a new thread, return the thread
	 * 
	 * @param message the message to send
	 * @return the started thread
	 */
	private Thread startThread(EMailMessage message) {
		// The thread is returned so a caller could join it, but sendEmail does not use the return
		// value and does not wait.
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
		log.info("Sent.");

		return t;
	}
	
	private void notificationReport(MessagingDTO messagingDTO, Map<String, String> map, User toUser, EMailMessage message) {
		log.error(" ****************  Unused code called notificationReport(MessagingDTO messagingDTO, Map<String, String> map, User toUser, EMailMessage message)");
	}	

	/**
	 * Send the test mail
	 */
	private void sendTestEmail(MessagingDTO messagingDTO, EMailMessage message) {

		// Settings come only from the DTO's email settings, not from WebApp.properties. All four
		// stay null when the DTO carries none.
		String smtpHost = null;
		String from = null;
		String toEmailAddress = null;
		String mailMessage = null;

		if (messagingDTO.getlEmailSettingsDTO() != null) {
			smtpHost = messagingDTO.getlEmailSettingsDTO().getSmtpHost();
			from = messagingDTO.getlEmailSettingsDTO().getFromAddress();
			toEmailAddress = messagingDTO.getlEmailSettingsDTO().getToAddress();
			mailMessage = messagingDTO.getlEmailSettingsDTO().getMessage();
		}

		try {
			if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(from)) {
				log.warn("Email not enabled - check referrals.smtp.host webapp.properties");
				return;
			}
			log.debug("ReferralsEmailEngine start: SMTP Host=" + smtpHost + ", From Addr=" + from);

			// Replacing the text with a new buffer drops the content appended in notify, so the
			// test body is built only from the lines below.
			message.setText(new StringBuffer());
			if (mailMessage == null) {
				// With no message supplied, the default text comes from Messaging.properties. It
				// is null when that file failed to load.
				String lTestValue = getKeyValue("emailContents.TestEmail");
				message.appendLine(lTestValue);
			} else {
				message.appendLine("");
				message.appendLine(mailMessage);
			}
			message.appendLine("");
			message.appendLine("Message sent at " + (new Date()));
			message.appendLine("Message sent to " + (toEmailAddress));
			message.appendLine("");
			message.appendLine("Note: this is an automatically generated email - please do not reply.");
			message.appendLine("--");
			message.appendLine("Ralvovio eMDT Referrals");
			String serverLink = WebApp.properties.getProperty("server.url");
			message.appendLine(serverLink);

			try {
				message.addRecipient(new InternetAddress(toEmailAddress));
				log.info("TestEmail recipient is " + toEmailAddress);
			} catch (Exception e) {
				log.error("Unable to add email recipient", e);
			}

			message.setSmtpHost(smtpHost);
			message.setSender(from);

			log.info("Sending TestEmail message");

			// Unlike the other routes, the test email uses ThreadedTestEMailer. join makes this
			// method wait for the send thread to finish. An InterruptedException from join is
			// caught by the outer catch.
			ThreadedTestEMailer threadedTestEMailer = new ThreadedTestEMailer(message);

			Thread t = new Thread(threadedTestEMailer);
			t.start();

			t.join();

		} catch (Exception exception) {
			log.error("Failed to sent the test mail, reason=", exception);
		}

		log.info("TestEmail Sent...");

	}
}
