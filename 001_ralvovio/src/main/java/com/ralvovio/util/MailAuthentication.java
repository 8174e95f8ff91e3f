/*
 * Builds a Jakarta Mail Authenticator from SMTP settings, which are read from WebApp.properties
 * when an instance is created. getMailAuthentication decides on each call whether to authenticate:
 * only when the flag is 'true' and both username and password are non-empty. The getters expose
 * the settings, with defaults for the flag, port, protocol and SSL setting.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.WebApp;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Transport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Util Class used to instantiate email authentication instance
 *
 */
public class MailAuthentication {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(MailAuthentication.class);
	
	/**
	 * Compared with 'true' ignoring case; any other value, including the default, turns
	 * authentication off.
	 */
	private final String smtpMailAuthFlag = WebApp.properties.getProperty("webapp.smtp.authentication","false"); 
	
	private final String smtpHost = WebApp.properties.getProperty("webapp.smtp.host");
	
	private final String smtpPort = WebApp.properties.getProperty("webapp.smtp.port","25");
	
	private final String transportProtocol = WebApp.properties.getProperty("webapp.smtp.protocol", "smtps"); 
	
	private final String userName = WebApp.properties.getProperty("webapp.smtp.username");
	
	private final String password = WebApp.properties.getProperty("webapp.smtp.password");
	
	private final String smtpSslEnabled = WebApp.properties.getProperty("webapp.smtp.ssl.enable","true");
	
	private Boolean doAuthenticate;
	
	private Authenticator authenticator = null;
	
	public Authenticator getMailAuthentication(){
		// Reset on every call so the decision reflects the settings, not an earlier call.
		setDoAuthenticate(false);
		if (smtpMailAuthFlag.equalsIgnoreCase("true"))
		{
			if(StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(password)){
				setDoAuthenticate(true);
			}else{
				log.error("SMTP authentication is enabled but invalid credentials were provided, hence proceeding with non-authenticated email session : " + userName);
			}
		}
		else
		{
			log.info("SMTP email authentication is not enabled. Non-authenticated email session in progress: " + smtpMailAuthFlag);
		}
		
		if(getDoAuthenticate()){
			// The callback reads the credentials from this instance each time the mail session
			// asks for them.
			authenticator = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(MailAuthentication.this.getUserName(), MailAuthentication.this.getPassword());
				}
			};
		}
		// Returns null when authentication is off and no earlier call on this instance created an
		// authenticator. An authenticator made by an earlier call stays in the field and is
		// returned again.
		return authenticator;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
	
	public String getSmtpMailAuthFlag() {
		return smtpMailAuthFlag;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public String getTransportProtocol() {
		return transportProtocol;
	}

	public Boolean getDoAuthenticate() {
		return doAuthenticate;
	}

	public void setDoAuthenticate(Boolean doAuthenticate) {
		this.doAuthenticate = doAuthenticate;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public String getSmtpSslEnabled() {
		return smtpSslEnabled;
	}

	/**
	 * With authentication on, sends through the given transport, which the caller has connected,
	 * and closes it; otherwise the static send opens its own connection from the message's
	 * session, which carries the same properties and authenticator.
	 */
	public void send(Transport transport, Message msg) throws MessagingException {
		if (getDoAuthenticate()) {
			try {
				msg.saveChanges();
				transport.sendMessage(msg, msg.getAllRecipients());
			} finally {
				transport.close();
			}
		} else {
			Transport.send(msg);
		}
	}

	
}
