/*
 * Data access contract for AuditLog entities. Beyond the generic operations, it adds lookups by
 * user, patient, criteria and change, login statistics over a date range, and two methods that
 * record a failed login or an account lock for a User.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.User;
import com.ralvovio.entities.auditor.AuditLog;
import com.ralvovio.util.DataAccessObject;

import java.util.Date;
import java.util.List;

public interface AuditLogDao extends DataAccessObject<AuditLog>{
	
	public List<AuditLog> getUserAuditLog(String userId);
	public List<AuditLog> getPatientAuditLog(Integer id);
	public List<AuditLog> getAuditLogByCriteria(Integer userId, Date startDate, Date endDate, String eventType);
	public List<AuditLog> getChangeAuditLog(String module, Integer formId);
	public Integer getNumberOfUserLoginsByMonth(Date startDate, Date endDate);
	/**
	 * Returns raw Object[] rows instead of entities, so callers depend on the column order that
	 * the implementation produces.
	 */
	public List<Object[]> getTopTenActiveLoginAccountsByMonth(Date startDate, Date endDate);
	public void logLoginFailure(User user);
	public void logUserAccountLock(User user);
}
