/*
 * Stores an e-mail message as a row of the shared notificationMessage table, tagged with
 * discriminator 2. It adds a subject and a body of up to 2000 characters to the inherited id.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

@Entity
@DiscriminatorValue("2")
public class SimpleEMailMessage extends NotificationMessage {

	private static final long serialVersionUID = 6880403049749324957L;

	private String body;

	private String subject;

	public SimpleEMailMessage() {
	}

	public SimpleEMailMessage(String body, String subject) {
		super();
		this.body = body;
		this.subject = subject;
	}

	/**
	 * In a generated schema the body column holds at most 2000 characters, so longer bodies can be
	 * rejected when the row is written.
	 */
	@Column(name = "sem_body", unique = false, length = 2000)
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Column(name = "sem_subject", unique = false)
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
