/*
 * Static JPA metamodel for AuditLog, exposing each persistent property as a typed attribute for
 * criteria queries and as a string name. The persistence provider fills the volatile fields at
 * startup.
 */
package com.ralvovio.entities.auditor;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(AuditLog.class)
public abstract class AuditLog_ {

	/**
	 * These constants name Java properties, not columns. For example, AUDITUSER_ID is
	 * "audituserId", while the column it maps to is audit_user_id.
	 */
	public static final String AUDIT_ID = "auditId";
	public static final String AUDITUSER_ID = "audituserId";
	public static final String AUDITPATIENT_ID = "auditpatientId";
	public static final String AUDIT_DATE = "auditDate";
	public static final String AUDIT_MODULE = "auditModule";
	public static final String AUDIT_RESULT = "auditResult";
	public static final String AUDITACTION_MESSAGE = "auditactionMessage";
	public static final String AUDIT_FORM_ID = "auditFormId";
	public static final String AUDIT_USER_NAME = "auditUserName";
	public static final String AUDIT_USER_FULL_NAME = "auditUserFullName";
	
	/**
	 * Stays null until the persistence unit has started, so criteria code must not run during
	 * static initialization.
	 */
	public static volatile EntityType<AuditLog> class_;
	
	public static volatile SingularAttribute<AuditLog, Integer> auditId;
	public static volatile SingularAttribute<AuditLog, Integer> audituserId;
	public static volatile SingularAttribute<AuditLog, Integer> auditpatientId;
	/**
	 * The date is java.util.Date, so criteria comparisons on auditDate take Date values.
	 */
	public static volatile SingularAttribute<AuditLog, Date> auditDate;
	public static volatile SingularAttribute<AuditLog, String> auditModule;
	public static volatile SingularAttribute<AuditLog, String> auditResult;
	public static volatile SingularAttribute<AuditLog, String> auditactionMessage;
	public static volatile SingularAttribute<AuditLog, Integer> auditFormId;
	public static volatile SingularAttribute<AuditLog, String> auditUserName;
	public static volatile SingularAttribute<AuditLog, String> auditUserFullName;
	
}
