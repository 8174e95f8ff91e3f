/*
 * Emails a monthly usage summary to one configured recipient and writes an audit record.
 * startProcess reads webapp.properties, finds the first and last instants of the previous calendar
 * month and asks ManagementReportsService for totals, counts within that range and the most active
 * login accounts. It appends these line by line to an EMailMessage, sends it on a new
 * ThreadedEMailer thread and audits the send under the admin user. Nothing is sent when the
 * enabled flag is not exactly "true" or when the SMTP host or sender address is empty.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.services.ManagementReportsService;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.mail.internet.InternetAddress;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * This class starts the management reports process.
 */
@Component("managementReportsProcess")
public class ManagementReportsProcess
{

	private static final Logger log = LoggerFactory.getLogger(ManagementReportsProcess.class);

	@Autowired
	private ManagementReportsService managementReportsService;


	/**
	 * This method starts the Administrator reports process:
	 * <ul>
	 * <li>Retrieves the properties
	 * <li>executes the associated queries for the previous month
	 * <li>Creates an email with the usage figures to the configured recipient
	 * <li>writes audit log entry
	 * </ul>
	 */
	@Scheduled(cron = "${emdt.scheduler.usage.report.cron:0 0 1 1 * *}")
	public void startProcess() throws Exception {
		log.debug("Loading--------------ManagementReportsProcess");

		// load properties from webapp.properties
        Properties props = PropertiesUtils.getPropertyFile("webapp.properties");
        // A missing property defaults to "true", so reports run unless set otherwise; the
        // comparison is case-sensitive, so "TRUE" turns them off.
        String receiveReports = props.getProperty("emdt.usage.report.enabled", "true");
        if (receiveReports.equals("true"))
        {

	
		// Get the current date/time
		Date date = new Date();
		
		// Worked example: on 31 March, subtracting a month gives 28 or 29 February because the day
		// is clamped, and setting day 1 gives 1 February before setStartOfDay. getActualMaximum
		// then moves it to the 28th or 29th before setEndOfDay. A January run yields December of
		// the previous year.
		Calendar calendar = Calendar.getInstance();
		
		// subtract a month
		calendar.add(Calendar.MONTH, -1);
		
		// set the date to be 1st - to ensure a whole month's worth will be taken
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		// get first date of month of previous calendar object - years etc are set correctly from current date
		CalendarUtils.setStartOfDay(calendar);
		
		// get the first date of the previous month
		Date firstDateOfPreviousMonth = calendar.getTime();
		
		// get the last date of the previous month
		// set date to be the last day of month of previous calendar object
		calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		// get last date of month
		CalendarUtils.setEndOfDay(calendar);
		
		// Both bounds come from one Calendar, so the first Date has to be taken before the day is
		// moved to the month's end.
		Date lastDateOfPreviousMonth = calendar.getTime();

		// The email server host
		String smtpHost = props.getProperty("webapp.smtp.host");
		//An email address which may be used
		String fromEmailId = props.getProperty("webapp.email.from");
		// The email address of the person who will be sent the report
		String recipientEmailId = props.getProperty("emdt.usage.report.recipient");

		// Checked after the range is worked out but before any query runs, so missing mail
		// settings cause no database work; the recipient property is not checked here.
		if (StringUtils.isEmpty(smtpHost) || StringUtils.isEmpty(fromEmailId)) {
			log.warn("Email not enabled - check webapp.smtp.host or webapp.email.from in webapp.properties");
			return;
		}
		
		log.debug("ManagementReportsProcess start: SMTP Host=" + smtpHost + ", From Addr=" + fromEmailId);
		
		// email message
		EMailMessage message = new EMailMessage();
		message.setSubject("eMDT usage report: " + props.getProperty("emdt.usage.report.customer"));

		// Append the details in the body of the email
		message.appendLine("Customer name : " + props.getProperty("emdt.usage.report.customer"));
		
		// used later for text
		Integer numberOfPatients = managementReportsService.getNumberOfPatients();

		// Four of the figures below are limited to the previous month's range, while the patient
		// total and user account total cover all time.
		Integer numberOfPatientsInLastMonth = managementReportsService.getNumberOfPatientsAddedPreviousMonth(
				firstDateOfPreviousMonth, lastDateOfPreviousMonth);
		
		Integer numberOfReferralsInLastMonth = managementReportsService.getNumberOfReferralsPreviousMonth(
				firstDateOfPreviousMonth, lastDateOfPreviousMonth);

		Integer numberOfUserAccounts = managementReportsService.getNumberOfUserAccounts();
		
		Integer numberOfUserLogins = managementReportsService.getNumberOfUserLoginsPreviousMonth(
				firstDateOfPreviousMonth, lastDateOfPreviousMonth);

		List<Object[]> top10List = managementReportsService.getTopTenActiveLoginAccountsPreviousMonth(
				firstDateOfPreviousMonth, lastDateOfPreviousMonth);

		message.appendLine("Number of patients : " + numberOfPatients);
		message.appendLine("Number of patient added since the last month : " + numberOfPatientsInLastMonth);
		message.appendLine("Number of patient referrals since the last month : " + numberOfReferralsInLastMonth);
		message.appendLine("Number of user accounts : " + numberOfUserAccounts);
		message.appendLine("Number of user logins over the last month : " + numberOfUserLogins);
		
		// A null list leaves out the whole section, while an empty list still prints its heading.
		if (top10List != null) {
			message.appendLine("Users with Most active logins: ");
			int count = 1;
			for(Object[] object : top10List)	{
				// Each row is read by position: the account's Set of Role at index 0, the login
				// count at index 1 and the User at index 2. A row of any other shape throws
				// ClassCastException, which ends the run.
				Set<Role> roles = (Set<Role>) object[0];
				message.appendLine("   "+ count +". "+((User)object[2]).getFullName()+" logged in "+ object[1] + " times and has the following Roles :");

				int roleCount = 1;
				for (Role role : roles)	{
					message.appendLine("      "+roleCount+"."+role.getValue());
					roleCount++;
				}
				count++;
			}

		}
		
		message.appendLine("");
		message.appendLine("");
		// date is the time captured when the enabled check passed, not the time of sending.
		message.appendLine("Message sent " + date.toString() + " to " + recipientEmailId);
		message.appendLine("");
		message.appendLine("Note: this is an automatically generated email - please do not reply.");
		message.appendLine("--");
		message.appendLine("Ralvovio eMDT");
		// server.url comes from WebApp.properties, while the other settings here come from the
		// separately loaded webapp.properties file.
		String serverLink = WebApp.properties.getProperty("server.url");
		message.appendLine(serverLink);
		
		try {
			// A missing or malformed recipient address is logged and nothing is sent or audited.
			message.addRecipient(new InternetAddress(recipientEmailId));
			log.info("eMDT usage report email recipient is " + recipientEmailId);
		} catch (Exception e) {
			log.error("Unable to add email recipient", e);
			return;
		}

		message.setSmtpHost(smtpHost);
		message.setSender(fromEmailId);
		
		// send email
		log.info("Sending eMDT usage report message");
		Thread t = new Thread (new ThreadedEMailer(message));
		t.start();
		
		// audit log entry
		// report success to audit log
		String emailAction = "Email Message Sent";
		String successMsg = " Management reports of eMDT usage Email message  from " + fromEmailId + " to  "+ recipientEmailId;
		
		// for the audit log, as there is no patient or user, use the special user admin
		// no patient applies to this process.
		User user = managementReportsService.findByUsernames("admin");

		// Runs right after the thread starts, so the record marks the hand-off to the mailer
		// rather than delivery.
		Auditor.logAuditRecords(user.getId(), null, emailAction, successMsg, "EMDT", null);

		log.info("Sent.");
	}
		// Reached when reports are disabled and after a send, but not after the early returns for
		// empty mail settings or an unusable recipient.
		log.debug("------exiting from ManagementReportsProcess------");
	}
	
	/**
	 * Replaces the autowired service, so a different implementation can be supplied without the
	 * container.
	 */
	public void setManagementReportsService(ManagementReportsService managementReportsService)	{
        this.managementReportsService = managementReportsService;
    }
}
