/*
 * SMTP settings and content for a test e-mail sent through the messaging channels: the SMTP host,
 * the sender and recipient addresses, and the message text. EmailMessaging reads them from
 * MessagingDTO when it sends a test mail; a null message means the default test text.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

public class EmailSettingsDTO {

	private String smtpHost;
	private String fromAddress;
	private String toAddress;
	private String message;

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

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
