/*
 * Holds the values of the test e-mail page: the SMTP host and sender read from the webapp
 * properties, whether the SMTP server needs authentication, and the recipient, subject and message
 * of the test mail, plus a flag for post-redirect-get handling.
 */
package com.ralvovio.emdt.struts.forms;

import java.io.Serializable;

public class EmailSettingsForm implements Serializable {

	private static final long serialVersionUID = 2912783452287044725L;

	private String smtpHost;
	private String fromAddress;
	private boolean authenticated;
	private String toAddress;
	private String subject;
	private String message;

	private boolean prgRedirect = false;

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
