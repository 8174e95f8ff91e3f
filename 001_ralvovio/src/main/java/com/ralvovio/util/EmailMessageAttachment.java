/*
 * Sends one email whose content is a single text/html MIME part; subject, recipients, body and
 * HTML all come in as arguments to sendHtmlMail, not from the object's fields. SMTP settings come
 * from a MailAuthentication and the From address from the webapp.email.from application property;
 * without that property nothing is sent and an error is logged. The text, subject, recipients and
 * sender fields are filled only by their setters and appear only in toString(), which that error
 * log uses.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.WebApp;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailMessageAttachment {
	private StringBuffer text = new StringBuffer();
	private String subject;
	private List<Address> recipients = new ArrayList<Address>(10);
	private String sender;
	private String smtpHost;
	private static final String CRLF = "\r\n";
	private MailAuthentication mailAuthenticator = new MailAuthentication();
	private Transport transport = null;

	private static final Logger log = LoggerFactory.getLogger(EmailMessageAttachment.class);

	public void sendHtmlMail(String subject, List<String> recipientAddresses, String bodyContent, String htmlContent) throws MessagingException {
		Properties props = new Properties();
		// Properties rejects null values, so each MailAuthentication getter must return a value.
		props.setProperty("mail.smtp.host", mailAuthenticator.getSmtpHost());
		props.setProperty("mail.smtp.port", mailAuthenticator.getSmtpPort());
		props.setProperty("mail.transport.protocol", mailAuthenticator.getTransportProtocol());
		props.setProperty("mail.smtp.auth", mailAuthenticator.getSmtpMailAuthFlag());
		String transportProtocol = mailAuthenticator.getTransportProtocol();

		if (transportProtocol != null && transportProtocol.equalsIgnoreCase("smtps")) {
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.ssl.enable", "true");
		}

		// Unlike EMailMessage, no Reply-To is set and the port is not parsed before this check.
		String from = WebApp.properties.getProperty("webapp.email.from");
		if (from != null && !from.isEmpty()) {
			Session session = Session.getInstance(props, mailAuthenticator.getMailAuthentication());
			MimeMessage msg = new MimeMessage(session);

			InternetAddress addressFrom = new InternetAddress(from);
			msg.setFrom(addressFrom);
			msg.setSentDate(new Date());
			msg.setSubject(subject);
			msg.setText(bodyContent);
			 // Each address is parsed strictly; one malformed entry throws AddressException and
			 // the whole send is abandoned.
			 for (String recipient : recipientAddresses) {
			 	msg.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
			 }
			// Without an argument, the transport follows the mail.transport.protocol property set
			// above.
			this.transport = session.getTransport();
			if (mailAuthenticator.getDoAuthenticate()) {
				log.info("Connecting through authentication credentials: " + mailAuthenticator.getUserName());
				// The port is parsed only when authenticating; 0 becomes 25 and a non-numeric
				// value throws NumberFormatException.
				int smtpPort = Integer.parseInt(mailAuthenticator.getSmtpPort());
				if (smtpPort == 0) {
					smtpPort = 25;
				}
				log.info("Connecting through authentication credentials: " + mailAuthenticator.getUserName());
				transport.connect(mailAuthenticator.getSmtpHost(), smtpPort, mailAuthenticator.getUserName(),
						mailAuthenticator.getPassword());
			}
			// The multipart holds exactly one part: htmlContent sent as text/html.
			Multipart multipart = new MimeMultipart();

		
			MimeBodyPart htmlPart = new MimeBodyPart();
			htmlPart.setContent(htmlContent, "text/html");
	
			multipart.addBodyPart(htmlPart);

			msg.setContent(multipart);

			mailAuthenticator.send(transport, msg);
		} else {
			log.error("Setup error: Unable to send email " + this + " because property 'webapp.email.from' is missing");
		}
	}


	public StringBuffer getText() {
		return text;
	}

	public void setText(StringBuffer text) {
		this.text = text;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<Address> getRecipients() {
		return recipients;
	}

	public void setRecipients(List<Address> recipients) {
		this.recipients = recipients;
	}

	public void addRecipient(Address val) {
		recipients.add(val);;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/**
	 * Each line ends with CRLF, as in EMailMessage.appendLine.
	 */
	public void appendLine(String line) {
		text.append(line + CRLF);
	}

	/**
	 * Used in the missing-From error log; a null sender or subject prints as "null".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("To: ");
		for (int i = 0; i < recipients.size(); i++) {
			sb.append(recipients.get(i) + ";");
		}
		sb.append("\n");
		sb.append("From: " + sender + "\n");
		sb.append("Subject: " + subject + "\n");
		sb.append(text.toString() + "\n");
		return sb.toString();
	}

	/**
	 * Any exception from building the address is swallowed without logging, so a failed recipient
	 * just does not appear.
	 */
	public void addRecipient(String addr, String name) {
		try {
			addRecipient(new InternetAddress(addr, name));
		} catch (Exception e) {
		}
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}
}
