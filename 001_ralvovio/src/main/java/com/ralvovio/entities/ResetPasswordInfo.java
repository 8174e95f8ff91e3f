/*
 * Record of a password reset request, stored in the reset_password_info table against the id of
 * the user who asked. Each new record gets a random token, which is mailed to the user inside the
 * reset link (with a check digit appended). The link is marked used when it is followed, the
 * record notes whether the password was then changed, and the token expires
 * TOKEN_VALIDITY_HOURS after the record was created.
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
@Table(name = "reset_password_info")
public class ResetPasswordInfo implements Serializable {

	private static final long serialVersionUID = 3560417779028616325L;

	/**
	 * How long the mailed link stays valid after the reset was requested.
	 */
	public static final int TOKEN_VALIDITY_HOURS = 24;

	private Integer id;
	// 32 random hexadecimal characters; loading a stored record replaces it with the stored token
	private String token = UUID.randomUUID().toString().replace("-", "");
	private Integer userId;
	private Date createdDate;
	private Boolean isPasswordUpdated = Boolean.FALSE;
	private Boolean isUrlUsed = Boolean.FALSE;

	public ResetPasswordInfo() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "reset_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "reset_token", nullable = false, unique = true, length = 64)
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The id of the user whose password is to be reset.
	 */
	@Column(name = "reset_userId")
	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	@Column(name = "reset_createdDate")
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Column(name = "reset_isPasswordUpdated")
	public Boolean getIsPasswordUpdated() {
		return isPasswordUpdated;
	}

	public void setIsPasswordUpdated(Boolean isPasswordUpdated) {
		this.isPasswordUpdated = isPasswordUpdated;
	}

	/**
	 * True once the link has been followed.
	 */
	@Column(name = "reset_isUrlUsed")
	public Boolean getIsUrlUsed() {
		return isUrlUsed;
	}

	public void setIsUrlUsed(Boolean isUrlUsed) {
		this.isUrlUsed = isUrlUsed;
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
