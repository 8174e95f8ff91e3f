/*
 * Wraps one HTML email send as a Runnable so it can be handed to a thread or executor. The caller
 * fixes subject, recipients, body and HTML content at construction, and run() passes them
 * unchanged to EmailMessageAttachment.sendHtmlMail.
 */
package com.ralvovio.util;

import com.ralvovio.referrals.dto.NotificationReportListDTO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentMailer implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(AttachmentMailer.class);

	EmailMessageAttachment email;
	NotificationReportListDTO notificationReportListDTO;
	boolean isRef, isAdmin, isMgtuser;
	String subject;
	List<String>recipientAddresses;
	String bodyContent;
	String attachmentContent;

	@Deprecated
	public AttachmentMailer(EmailMessageAttachment email, NotificationReportListDTO notificationReportListDTO,
			boolean isRef, boolean isAdmin, boolean isMgtuser) {
		this.email = email;
		this.notificationReportListDTO = notificationReportListDTO;
		this.isRef = isRef;
		this.isAdmin = isAdmin;
		this.isMgtuser = isMgtuser;
	}
	
	/**
	 * Only this constructor fills the four fields run() reads, and it creates a fresh mail helper
	 * for each task, so no helper instance is shared between tasks.
	 */
	public AttachmentMailer(List<String>recipientAddresses, String subject, String bodyContent, String attachmentContent) {
		this.bodyContent = bodyContent;
		this.subject = subject;
		this.recipientAddresses = recipientAddresses;
		this.attachmentContent = attachmentContent;
		this.email = new EmailMessageAttachment();
	}

	@Override
	public void run() {
		// Failures are logged rather than rethrown, so a send error never escapes run() to the
		// executing thread.
		try {
			email.sendHtmlMail(subject, recipientAddresses, bodyContent, attachmentContent);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
