/*
 * Serializable bean that describes one audit entry entirely as strings: the action, its message,
 * when it happened, an alert type and the acting user. It holds no logic beyond getters and
 * setters.
 */
package com.ralvovio.emdt.audit.dto;

import java.io.Serializable;

public class AuditLogRecord implements Serializable {

	private static final long serialVersionUID = 3958263583971637277L;

	private String auditAction;
	private String auditMessage;
	/**
	 * Date and time are kept as two separate strings, so any formatting or parsing is left to the
	 * code that fills and reads the record.
	 */
	private String dateOfAction;
	private String timeOfAction;
	/**
	 * Alert type is text here, while AuditLogDao.getAuditLogByCriteria filters on an Integer alert
	 * type, so a conversion is needed between the two.
	 */
	private String alertType;
	/**
	 * The user name and the full name are independent fields, and nothing in this class keeps them
	 * consistent.
	 */
	private String auditUserName;
	private String auditUserFullName;

	public String getAuditAction() {
		return auditAction;
	}

	public void setAuditAction(String auditAction) {
		this.auditAction = auditAction;
	}

	public String getAuditMessage() {
		return auditMessage;
	}

	public void setAuditMessage(String auditMessage) {
		this.auditMessage = auditMessage;
	}

	public String getDateOfAction() {
		return dateOfAction;
	}

	public void setDateOfAction(String dateOfAction) {
		this.dateOfAction = dateOfAction;
	}

	public String getTimeOfAction() {
		return timeOfAction;
	}

	public void setTimeOfAction(String timeOfAction) {
		this.timeOfAction = timeOfAction;
	}

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}

	public String getAuditUserName() {
		return auditUserName;
	}

	public void setAuditUserName(String auditUserName) {
		this.auditUserName = auditUserName;
	}

	public String getAuditUserFullName() {
		return auditUserFullName;
	}

	public void setAuditUserFullName(String auditUserFullName) {
		this.auditUserFullName = auditUserFullName;
	}

}
