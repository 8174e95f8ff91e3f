/*
 * Sends one email on a worker thread and stores the result text for the caller to read once run
 * has finished.
 */
package com.ralvovio.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadedTestEMailer implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(ThreadedTestEMailer.class);
	
	/**
	 * Mail Response
	 */
	private String mailResponse = null;
	
	/**
	 * Null until run completes; otherwise it holds either the success text or the exception
	 * message.
	 */
	public String getMailResponse() {
		return mailResponse;
	}

	public void setMailResponse(String mailResponse) {
		this.mailResponse = mailResponse;
	}

	EMailMessage email;

	public ThreadedTestEMailer(EMailMessage email) {
		this.email = email;
	}

	@Override
	public void run() {

		try {
			email.send();
			setMailResponse("Test mail sent successfully");
		} catch (Exception e) {
			log.error("Mail error: " + e.getMessage(), e);
			setMailResponse(e.getMessage());
		}
	}
}
