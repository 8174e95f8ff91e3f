/*
 * A session token issued to a web service client, one row of the service_transaction_info table:
 * the token (sessionKey), when it was issued and, for a user login, the User it was issued to.
 * Tokens issued to another hospital carry no user.
 */
package com.ralvovio.entities;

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
@Table(name = "service_transaction_info")
public class ServiceTransactionInfo implements Serializable {

	private static final long serialVersionUID = 6617702459178232201L;

	private Integer id;
	private String sessionKey;
	private Date createdDate;
	private User user;

	public ServiceTransactionInfo() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "sti_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The token itself; tokens are looked up by it, so it is unique.
	 */
	@Column(name = "sti_sessionKey", nullable = false, unique = true)
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	@Column(name = "sti_createdDate")
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Null for a token issued to a hospital.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "sti_user_id")
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
