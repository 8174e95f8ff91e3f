/*
 * Serializable holder that pairs a list of AuditLogRecord entries with one user name; callers fill
 * it through the setters and read it back through the getters.
 */
package com.ralvovio.emdt.audit.dto;

import java.io.Serializable;
import java.util.List;

public class AuditLogDTO implements Serializable  {

	private static final long serialVersionUID = 6323563972833289449L;

	/**
	 * These fields are package-private, so code in the same package can read and write them
	 * directly without the accessors.
	 */
	List<AuditLogRecord> auditLogRecords;
	String userName;
	
	public List<AuditLogRecord> getAuditLogRecords() {
		return auditLogRecords;
	}
	public void setAuditLogRecords(List<AuditLogRecord> auditLogRecords) {
		this.auditLogRecords = auditLogRecords;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	
	
}
