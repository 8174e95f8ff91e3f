/*
 * Builds and sends the account emails. An applicant gets a sign-up link whose token comes from a
 * newly saved request record, the reviewing admin gets the applicant's details, and the user gets
 * a confirmation. Each send reads the SMTP host and sender address from WebApp.properties, fills
 * an EMailMessage and hands it to a ThreadedEMailer on a new thread, so callers return before
 * delivery. Token lookup and update pass straight through to the request DAO.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.entities.RequestLoginAccountInfo;
import com.ralvovio.entities.User;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.EMailMessage;
import com.ralvovio.util.EncodeDecodeUtils;
import com.ralvovio.util.ThreadedEMailer;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.RequestLoginAccountInfoDAO;
import com.ralvovio.webapp.services.AccountService;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("accountService")
public class AccountServiceImpl implements AccountService
{
	private static final Logger		log			= LoggerFactory.getLogger(AccountServiceImpl.class);
	private static final String		SUBJECT		= "Login Account Requested";
	/**
	 * A tab followed by a newline. The admin and user mails use it as a line break, while the
	 * applicant mail uses bare newlines.
	 */
	private static final String		LINEFEED	= "\t\n";

	@Autowired
	private RequestLoginAccountInfoDAO requestLoginAccountInfoDao;

	/**
	 * Every call saves a new request record through the link and token helpers, so repeated
	 * applications for one address create separate records with separate tokens.
	 */
	@Override
	public void applyForLogin(String email, String name)
	{
		String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
		String from = WebApp.properties.getProperty("webapp.email.from");
		InternetAddress recipient;
		try
		{
			recipient = new InternetAddress(email);
		}
		catch (AddressException e)
		{
			log.error("Address Exception ::::::: " + e);
			throw new IllegalArgumentException("Invalid email address", e);
		}
		// Building the link persists the request record, so the record exists before the email is
		// composed.
		String link = this.getRequestLoginAccountLink(email);

		// Create message
		EMailMessage message = new EMailMessage();
		message.setSubject(SUBJECT);
		message.appendLine(createBody(name, link));
		message.setSmtpHost(smtpHost);
		message.setSender(from);
		message.addRecipient(recipient);

		// Create and start the thread that handles the actual sending
		Thread t = new Thread(new ThreadedEMailer(message));
		// Sending runs on its own thread, so this method returns without waiting for delivery and
		// no send failure reaches the caller.
		t.start();
	}

	private String getRequestLoginAccountLink(String email)
	{
		// Nothing is inserted between the server URL and the form path, so server.url must end
		// with a path separator for the link to resolve.
		String serverLink = WebApp.properties.getProperty("server.url");
		String token = this.getRequestLoginAccountToken(email);
		StringBuilder sb = new StringBuilder("");
		sb.append(serverLink);
		sb.append("applyforaccount.form?tkn=");
		sb.append(token);
		String link = sb.toString();
		log.debug("link ::::::: " + link);
		return link;
	}

	/**
	 * Saves a fresh request record (created now, link not yet used) and returns its token with a
	 * check digit appended, or null when the save yields no id.
	 */
	private String getRequestLoginAccountToken(String email)
	{
		String token = null;
		RequestLoginAccountInfo requestLoginAccountInfo = new RequestLoginAccountInfo();
		requestLoginAccountInfo.setCreatedDate(new Date());
		requestLoginAccountInfo.setIsUrlUsed(false);
		requestLoginAccountInfo.setEmail(email);

		Integer id = requestLoginAccountInfoDao.saveRequestLoginAccountInfo(requestLoginAccountInfo);

		if (id != null)
		{
			// The token is read back from the entity after the save; it is never set in this
			// class.
			token = requestLoginAccountInfo.getToken();

			// Add the check digit for the token.
			int chkDigit = EncodeDecodeUtils.getCheckDigit(token);
			// The int is appended as its decimal text, so a token "K3X" with check digit 7 becomes
			// "K3X7".
			token += chkDigit;
		}
		return token;
	}

	/**
	 * Plain-text body: the greeting, the link on its own line after the prompt, then the sign-off,
	 * with all lines separated by bare newlines.
	 */
	private String createBody(String name, String link)
	{
		StringBuilder bodyString = new StringBuilder("");
		bodyString.append("Dear " + name + ",");
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("Thank you for applying for an eMDT login account. To continue, please follow this link: ");
		bodyString.append("\n");
		bodyString.append("Click here to continue:");
		bodyString.append("\n");
		bodyString.append(link);
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("Thanks, ");
		bodyString.append("\n");
		bodyString.append("The Ralvovio Team");
		bodyString.append("\n");

		return bodyString.toString();
	}

	/**
	 * Mails the admin's own address. accountCreationReqdate is printed verbatim, so it must
	 * already be formatted for display.
	 */
	@Override
	public void notifyAdmin(User user, User admin, String accountCreationReqdate)
	{
		String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
		String from = WebApp.properties.getProperty("webapp.email.from");

		EMailMessage message = new EMailMessage();
		message.setSubject("New user account application to be reviewed");

		StringBuilder bodyString = new StringBuilder("");
		bodyString.append("Dear " + admin.getFullName() + ",");
		bodyString.append(LINEFEED);
		bodyString.append("\n");
		CalendarUtils.formatDate(new Date(),"dd MMMMM yyyy HH:mm");
		bodyString.append("A new user has applied for a login account - their account has been created and is currently disabled, pending your review.");
		bodyString.append("\n");
		bodyString.append(LINEFEED);
		bodyString.append("Please review the details below and enable their login account and notify them if you want to accept their application.");
		
		bodyString.append("\n");
		bodyString.append(LINEFEED);
		bodyString.append("Date of application : ");
		bodyString.append(accountCreationReqdate);
		bodyString.append(LINEFEED);
		// The labels are padded with spaces to a common width so the values line up in a
		// fixed-width mail reader.
		bodyString.append("Name                : ");
		bodyString.append(user.getFullName());
		bodyString.append(LINEFEED);
		bodyString.append("Login account       : ");
		bodyString.append(user.getUsername());
		bodyString.append(LINEFEED);
		bodyString.append("Hospital            : ");
		// user.getHospital() must not be null, or building the body throws before anything is
		// sent.
		bodyString.append(user.getHospital().getHospitalName());
		bodyString.append(LINEFEED);
		bodyString.append("Email address       : ");
		bodyString.append(user.getEmail());
		bodyString.append(LINEFEED);
		bodyString.append("\n");
		bodyString.append("Server URL          : ");
		
		// Appends the same server.url property that the applicant link is built from.
		String serverUrl = WebApp.properties.getProperty("server.url");
		bodyString.append(serverUrl);
		bodyString.append("\n");
		bodyString.append("Thanks, ");
		bodyString.append("\n");
		bodyString.append("The Ralvovio Team");
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.toString();
		message.appendLine(bodyString.toString());
		message.setSmtpHost(smtpHost);
		message.setSender(from);

		try
		{
			message.addRecipient(new InternetAddress(admin.getEmail()));
		}
		catch (AddressException e)
		{
			log.error("Address Exception ::::::: " + e);
		}

		// Create and start the thread that handles the actual sending
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
	}
	
	@Override
	 public void notifyUser(User user){
		String smtpHost = WebApp.properties.getProperty("emdt.notification.smtp.host");
		String from = WebApp.properties.getProperty("webapp.email.from");
		EMailMessage message = new EMailMessage();
		StringBuilder bodyString = new StringBuilder("");
		bodyString.append("Dear " + user.getFullName() + ",");
		bodyString.append(LINEFEED);
		bodyString.append("\n");
		bodyString.append("Thank you for registering, your account has been created successfully and is being reviewed for activation.");
		bodyString.append("\n");
		bodyString.append("\n");
		bodyString.append("Thanks, ");
		bodyString.append("\n");
		bodyString.append("The Ralvovio Team");
		bodyString.append("\n");
		message.appendLine(bodyString.toString());
		message.setSubject("Account created successfully");
		message.setSmtpHost(smtpHost);
		message.setSender(from);

		
		try
		{
			message.addRecipient(new InternetAddress(user.getEmail()));
		}
		catch (AddressException e)
		{
			log.error("Address Exception ::::::: " + e);
		}
		
		// Create and start the thread that handles the actual sending
		Thread t = new Thread(new ThreadedEMailer(message));
		t.start();
	}

	@Override
	public RequestLoginAccountInfo getRequestLoginAccountInfoByToken(String token)
	{
		// Passes the token to the DAO unchanged; no check digit is stripped or verified here.
		return requestLoginAccountInfoDao.getRequestLoginAccountInfoByToken(token);
	}
	
	@Override
	public void update(RequestLoginAccountInfo requestLoginAccountInfo)
	{
		// Writes changes to an existing request record, such as the flag that marks its link as
		// used.
		requestLoginAccountInfoDao.update(requestLoginAccountInfo);
	}
}
