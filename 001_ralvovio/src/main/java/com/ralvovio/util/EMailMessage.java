/*
 * Builds a plain-text email step by step and sends it through Jakarta Mail. Callers set the
 * subject and sender, add recipients and append body lines, then call send(). send() reads SMTP
 * settings from a MailAuthentication (the host given to setSmtpHost first) and the From address
 * from the webapp.email.from application
 * property. The sender field becomes only the Reply-To header, never From. If that property is
 * missing or empty nothing is sent; the failure is logged through toString() and no exception is
 * raised.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.WebApp;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMailMessage {
	/**
	 * The body builds up here through appendLine; getText returns this live buffer, so changes
	 * made to it alter the message.
	 */
	private StringBuffer text = new StringBuffer();
	private String subject;
	private List<Address> recipients = new ArrayList<>(10);
	private String sender;
	private String smtpHost;
	private static final String CRLF = "\r\n";
	private MailAuthentication mailAuthenticator = new MailAuthentication();
	private Transport transport = null;

	private static final Logger log = LoggerFactory.getLogger(EMailMessage.class);
	
	public EMailMessage() {

	}
	
	public void send() throws MessagingException {
		// Properties refuses null values, so each of these MailAuthentication getters must return
		// a value or send() fails with a NullPointerException.
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", smtpHost != null ? smtpHost : mailAuthenticator.getSmtpHost());
		props.setProperty("mail.smtp.port", mailAuthenticator.getSmtpPort());
		props.setProperty("mail.transport.protocol", mailAuthenticator.getTransportProtocol());
		props.setProperty("mail.smtp.auth", mailAuthenticator.getSmtpMailAuthFlag());
		String transportProtocol = mailAuthenticator.getTransportProtocol();
		
		// For smtps, the SSL socket factory and ssl.enable are added on top of the configured
		// protocol.
		if (transportProtocol != null &&
				transportProtocol.equalsIgnoreCase("smtps")) {
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.ssl.enable", "true");			
		}
		
		// The port is parsed before the From check, so a non-numeric port throws
		// NumberFormatException even when nothing would be sent; 0 becomes the standard port 25.
		int smtpPort = Integer.parseInt(mailAuthenticator.getSmtpPort());
		if (smtpPort == 0) {
			smtpPort = 25;
		}
		
		String from = WebApp.properties.getProperty("webapp.email.from");
		if(from != null && !from.isEmpty()) {
			Session session = Session.getInstance(props, mailAuthenticator.getMailAuthentication());
			Message msg = new MimeMessage(session);

			InternetAddress addressFrom = new InternetAddress(from);
			msg.setFrom(addressFrom);
			InternetAddress[] replyTo = new InternetAddress[1];
			// The sender is parsed here, so it must be a valid address or the constructor throws
			// AddressException.
			replyTo[0] = new InternetAddress(sender);
			msg.setReplyTo(replyTo);
			msg.setSentDate(new Date());
			msg.setSubject(subject);
			msg.setText(text.toString());
	    for (Address recipient : recipients) {
	      msg.addRecipient(Message.RecipientType.TO, recipient);
	    }
	    // The explicit connect uses the smtpHost field, not the authenticator's host, and runs
	    // only when authentication is on.
	    transport = session.getTransport(transportProtocol);
	    if(mailAuthenticator.getDoAuthenticate()) {
	    	log.info("Connecting through authentication credentials: " + mailAuthenticator.getUserName());
	    	transport.connect(smtpHost, smtpPort, mailAuthenticator.getUserName(), mailAuthenticator.getPassword());
	    }
	    log.info("Sending email: From: "+ from +", Recipients: " + recipients + ", Subject: " + subject + ", Server: "+ smtpHost  + " ReplyTo: " + sender);
	    mailAuthenticator.send(transport, msg);
	    log.debug("Email sent.");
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
	
	/**
	 * Appends to whatever list is current, including a list passed in through setRecipients.
	 */
	public void addRecipient(Address val) {
		recipients.add(val);;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void appendLine(String line) {
		text.append(line).append(CRLF);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("To: ");
    for (Address recipient : recipients) {
      sb.append(recipient).append(";");
    }
		sb.append("\n");
		sb.append("From: ").append(sender).append("\n");
		sb.append("Subject: ").append(subject).append("\n");
		sb.append(text.toString()).append("\n");
		return sb.toString();
	}

	/**
	 * A failure while building the address with its personal name is logged as a warning, and that
	 * recipient is left out.
	 */
	public void addRecipient(String addr, String name) {
	  try {
	    addRecipient(new InternetAddress(addr, name));
    } catch (Exception e) {
      log.warn(e.getMessage());
    }
		
	}
	
	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}
}
