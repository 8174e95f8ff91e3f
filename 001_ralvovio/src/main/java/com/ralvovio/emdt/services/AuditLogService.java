/*
 * Declares audit-log lookups by user, by patient, by criteria and by note, helpers to load a user
 * or patient, and a step that turns AuditLog rows into display records held in a DTO.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.audit.dto.AuditLogDTO;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;

import java.util.Date;
import java.util.List;

public interface AuditLogService {
	
	List<AuditLog> getUserAuditLog(String userId);
	List<AuditLog> getPatientAuditLog(Integer patientId);
	User loadUserById(Integer userId);
	Patient getPatientByHospitalNo(String hospitalNumber);
	List<AuditLog> getAuditLogByCriteria(Integer userId, Date fromDate, Date toDate, String eventType);
	void addLogItemsToList(AuditLogDTO auditLogDTO, List<AuditLog> userAuditLog, Integer userId);
	List<AuditLog> getChangeAuditLog(int noteId);

}
