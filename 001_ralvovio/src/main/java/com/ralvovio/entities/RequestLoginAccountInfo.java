/*
 * Record of a request for a login account, stored in the request_login_account_info table. Each
 * new record gets a random token, which is mailed to the applicant's address inside the
 * account-application link (with a check digit appended). The link works once (isUrlUsed) and
 * only until the token expires, TOKEN_VALIDITY_HOURS after the record was created.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@Entity
@Table(name = "request_login_account_info")
public class RequestLoginAccountInfo implements Serializable {

	private static final long serialVersionUID = -2416934006741290587L;

	/**
	 * How long the mailed link stays valid after the request was made.
	 */
	public static final int TOKEN_VALIDITY_HOURS = 24;

	private Integer id;
	// 32 random hexadecimal characters; loading a stored record replaces it with the stored token
	private String token = UUID.randomUUID().toString().replace("-", "");
	private Date createdDate;
	private Boolean isUrlUsed = Boolean.FALSE;
	private String email;

	public RequestLoginAccountInfo() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "request_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "request_token", nullable = false, unique = true, length = 64)
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Column(name = "request_createdDate")
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * True once the link has been followed.
	 */
	@Column(name = "request_isUrlUsed")
	public Boolean getIsUrlUsed() {
		return isUrlUsed;
	}

	public void setIsUrlUsed(Boolean isUrlUsed) {
		this.isUrlUsed = isUrlUsed;
	}

	@Column(name = "request_email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Whether a token created at createdDate has expired by now: true when createdDate is null or
	 * more than TOKEN_VALIDITY_HOURS have passed since it.
	 */
	public boolean isTokenExpired(Date createdDate) {
		if (createdDate == null) {
			return true;
		}
		long validityMillis = TOKEN_VALIDITY_HOURS * 60L * 60L * 1000L;
		return System.currentTimeMillis() - createdDate.getTime() > validityMillis;
	}
}
