/*
 * For each enabled escalation, runs its query to find matching referrals. For every referral that
 * has a referring user, it emails all of the escalation's recipients and writes one audit record
 * per recipient. The email is sent with the referrer's address as sender, states the whole days
 * since the referral date and takes its text from makeEmailBody. startProcess has no exception
 * handling of its own, so an exception from a query, a referral or an audit write ends the run and
 * skips all remaining referrals and escalations.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.services.EscalationService;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.User;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * This class starts the escalation notification process.
 */
@Component("escalatedNotificationsProcess")
public class EscalatedNotificationsProcess
{

	private static final Logger log = LoggerFactory.getLogger(EscalatedNotificationsProcess.class);

	@Autowired
	private EscalationService escalationService;

	/**
	 * Tab then newline, used between lines of the body.
	 */
	private static final String LINEFEED = "\t\n";

	/**
	 * This method starts the escalation process:
	 * <ul>
	 * <li>Retrieves enabled escalations
	 * <li>executes the associated query
	 * <li>sends emails to each specified user
	 * <li>writes audit log entry
	 * </ul>
	 */
	@Scheduled(cron = "${emdt.scheduler.escalation.cron:0 0 6 * * *}")
	public void startProcess() throws Exception {
		log.debug("start--------------EscalatedNotificationsProcess");

		// get list of escalations
		List<Escalation> escalationList = escalationService.list();
		// All escalations are listed and filtered here by getEnabled, so a disabled escalation
		// never has its query run.
		for (Escalation escalation : escalationList) {
			// ignore not enabled ones
			if (!escalation.getEnabled()) {
				log.debug("Escalation not enabled: " + escalation.getTitle());
				continue;
			}
			// for each enabled escalation incl. query, list patients found
			List<ReferralDetails> referralDetailsList = escalationService.executeEscalationQuery(escalation);
			
			// current time, used for every referral of this escalation
			Instant now = Instant.now();
			
			// for each referral
			for (ReferralDetails referralDetails: referralDetailsList) {
				// calculate the time elapsed since referral date
				Instant referralDate = referralDetails.getReferralDate().toInstant();
				// toDays truncates, so a referral 2 days 23 hours old counts as 2. Because now is
				// taken once per escalation, all of its referrals are measured against the same
				// instant.
				long daysSince = Duration.between(referralDate, now).toDays();
				
				// get patient details
				Patient patient = referralDetails.getCareSpell().getPatient();
				//get the email of the referrer
				if(referralDetails.getReferredFromUser() != null){
				// Both the email and the audit records need the referrer's address, so a referral
				// with no referring user gets neither, only a warning.
				String fromEmail = referralDetails.getReferredFromUser().getEmail();
				// send email
				sendEmail(patient, escalation, fromEmail, daysSince);
				// write audit log entry for each user
				auditLogEmailSent(escalation, patient, fromEmail);
				
				patient = null;
				} else {
					log.warn("Skipping notification: Referred from user is null for patient " + patient);
				}
			}
		}
		
		log.debug("------exiting from EscalatedNotificationsProcess------");
	}
	
	/**
	 * Results in an audit log entry of an email being sent from the referrer to each recipient.
	 * 
	 * @param escalation the escalation details.
	 * @param patient the referral's patient details
	 * @param fromEmail the referrer's email address
	 */
	private void auditLogEmailSent(Escalation escalation, Patient patient, String fromEmail)
	{
		// Runs after the send thread has started, so the records mark the hand-off to the mailer
		// rather than delivery. Every recipient gets a record, even one whose address sendEmail
		// rejected.
		for (User toUser : escalation.getRecepients()) {
			String emailmessage = escalation.getEvent().getTitle() + " email sent from " + fromEmail + " to " + toUser.getEmail();
			// One record per recipient, keyed by the recipient's user id and the patient's id.
			Auditor.logAuditRecords(toUser.getId(), patient.getId(), "Email Message Sent", emailmessage, "REFERRALS", null);
		}
	}

	/**
	 * Produces an email from the system to the recipient for a given referral
	 * 
	 * @param patient the referral's patient details
	 * @param escalation the escalation details.
	 * @param from the referrer's email address
	 * @param daysSince the number of days since the referral date
	 */
	private void sendEmail(Patient patient, Escalation escalation, String from, long daysSince)
	{
		// The SMTP host is read again on every call, that is once per referral.
		String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
		EMailMessage message = new EMailMessage();
		message.setSubject("Notification: " + escalation.getEvent().getTitle());
		
		String emailBody = makeEmailBody(patient, escalation, daysSince);
		message.appendLine(emailBody);
		
		message.setSmtpHost(smtpHost);
		message.setSender(from);

		// add the list of recepients to the email
		for (User recepient : escalation.getRecepients())
		{
			try
			{
				// A recipient with an invalid address is logged and left out while the others
				// remain; if none are valid, the message is still handed to the mailer.
				message.addRecipient(new InternetAddress(recepient.getEmail()));
			}
			catch (AddressException e)
			{
				log.error("Address Exception ::::::: " + e);
			}
		}
		// Spawn thread to send email
		Thread t = new Thread(new ThreadedEMailer(message));
		// Sending runs on a new thread, so this method returns before delivery and a send failure
		// is not reported here.
		t.start();
	}

	/**
	 * Creates the text for an email notification
	 * 
	 * @param patient the referral's patient details
	 * @param escalation the escalation details
	 * @param daysSince the number of days since the referral date
	 */
	private String makeEmailBody(Patient patient, Escalation escalation, long daysSince)
	{
		String serverLink = WebApp.properties.getProperty("server.url");
		StringBuilder sb = new StringBuilder();
		
		// email body
		// lower-case the first letter of the event title so it reads on within the sentence
		String theMessage = escalation.getEvent().getTitle();
		// The title is split so its first letter can be lower-cased to read on mid-sentence. For
		// example, a title "Days since referral" with daysSince 14 gives "more than 14 days since
		// referral". An empty title makes substring(0,1) throw.
		String initialLetterOfMessage = theMessage.substring(0,1);
		String restOfMessage = theMessage.substring(1);
		
		sb.append("This reminder has been sent because it is more than ")
		  .append(daysSince).append(" ").append(initialLetterOfMessage.toLowerCase()).append(restOfMessage).append(LINEFEED)
		  .append("for patient with hospital number ").append(patient.getHospitalNumber()).append(", and hence may require action.");
		sb.append(LINEFEED);
		sb.append("\n");
		sb.append("Please click this link to log in to Ralvovio eMDT: ").append(serverLink);
		sb.append(LINEFEED);
		sb.append("\n");
		sb.append("This email was automatically generated- please do not reply to this message.");
		sb.append(LINEFEED);
		sb.append("\n");
		sb.append("Ralvovio eMDT");
		sb.append(LINEFEED);
		sb.append(serverLink);
		sb.append(LINEFEED);
		// date stamp the email
		String date = CalendarUtils.formatDate(new Date(), "HH:mm dd MMMM yyyy");
		// The timestamp is taken when the body is built, so it is set separately for each
		// referral.
		sb.append("Message sent at ").append(date);
		
		return sb.toString();
	}
}
