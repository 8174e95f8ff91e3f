/*
 * JPA entity for one message in a user's in-application inbox, kept in the INBOX_MESSAGES table.
 * The inbox messaging channel creates one when a notification is delivered to the inbox: it holds
 * the subject, the content, the time it was created, the user it was sent to, and whether that
 * user has acknowledged it. The user is loaded with the message.
 */
package com.ralvovio.entities.messaging;

import com.ralvovio.entities.User;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "INBOX_MESSAGES")
public class InboxMessages implements Serializable {

	private static final long serialVersionUID = -4213961503271734560L;

	private Integer messageId;

	private String messageSubject;

	private String messageContent;

	/**
	 * A primitive boolean, so a new message starts unacknowledged.
	 */
	private boolean acknowledged;

	private Date createdate;

	private User user;

	public InboxMessages() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "MESSAGE_ID", nullable = false, updatable = false)
	public Integer getMessageId() {
		return messageId;
	}

	public void setMessageId(Integer messageId) {
		this.messageId = messageId;
	}

	@Column(name = "MESSAGE_SUBJECT", length = 1024)
	public String getMessageSubject() {
		return messageSubject;
	}

	public void setMessageSubject(String messageSubject) {
		this.messageSubject = messageSubject;
	}

	@Column(name = "MESSAGE_CONTENT", columnDefinition = "TEXT")
	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	@Column(name = "ACKNOWLEDGED", nullable = false)
	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

	@Column(name = "CREATE_DATE")
	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "USER_ID")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
