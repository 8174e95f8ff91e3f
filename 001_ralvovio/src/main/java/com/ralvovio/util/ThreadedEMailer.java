/*
 * Runnable that sends one EMailMessage, so that callers can hand the SMTP work to a new thread
 * (new Thread(new ThreadedEMailer(message)).start()) and carry on. EMailMessage.send does the
 * Jakarta Mail work with the configured SMTP settings; a failure is logged here, since no caller
 * waits for the outcome.
 */
package com.ralvovio.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadedEMailer implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(ThreadedEMailer.class);

	private final EMailMessage email;

	public ThreadedEMailer(EMailMessage email) {
		this.email = email;
	}

	@Override
	public void run() {
		try {
			email.send();
		} catch (Exception e) {
			log.error("Mail error: unable to send email " + email + ": " + e.getMessage(), e);
		}
	}
}
