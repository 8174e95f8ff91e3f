/*
 * JPA entity for the AUDIT_LOG table, with one row per audited action. A row records the acting
 * user, the patient, the module, the result, a message and an optional form id. The constructors
 * cover different amounts of known context. update fills in the outcome later, and clone copies a
 * row's content so it can be saved again as a new row. Mapping annotations are on the getters, so
 * persistence goes through the accessors.
 */
package com.ralvovio.entities.auditor;

import com.ralvovio.entities.Patient;
import com.ralvovio.entities.User;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Date;

@Entity
@Table(name = "AUDIT_LOG")
public class AuditLog implements Serializable {
	private static final long serialVersionUID = -148290399637821487L;

	/**
	 * auditUserName and auditUserFullName are filled only through their setters; no constructor
	 * sets them.
	 */
	private Integer auditId;
	private Integer audituserId;
	private Integer auditpatientId;
	private Date auditDate;
	private String auditModule;
	private String auditResult;
	private String auditactionMessage;
	private String auditUserName;
	private Integer auditFormId;
	private String auditUserFullName;

	public AuditLog() {
	}

	public AuditLog(Date date, String module, String result, String actionMessage) {
		this.auditDate = date;
		this.auditModule = module;
		this.auditResult = result;
		this.auditactionMessage = actionMessage;
	}

	/**
	 * The consultationNoteId argument is stored as auditFormId and persisted in audit_form_id.
	 */
	public AuditLog(Integer userId, Integer patientId, Date date, String module, String result, String actionMessage,
			Integer consultationNoteId) {
		this.audituserId = userId;
		this.auditpatientId = patientId;
		this.auditDate = date;
		this.auditModule = module;
		this.auditResult = result;
		this.auditactionMessage = actionMessage;
		this.auditFormId = consultationNoteId;
	}

	/**
	 * A null user or patient leaves that id null. Date, result and message are left unset here,
	 * although their columns are declared non-null, so they must be set, for example through
	 * setAuditDate and update, before the row is saved.
	 */
	public AuditLog(User user, Patient patient, String module) {
		if (user != null) {
			this.audituserId = user.getId();
		}
		if (patient != null) {
			this.auditpatientId = patient.getId();
		}
		this.auditModule = module;
	}

	/**
	 * IDENTITY means the database assigns auditId on insert, so it stays null until the entity is
	 * flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "auditId", nullable = false, updatable = false)
	public Integer getAuditId() {
		return auditId;
	}

	public void setAuditId(Integer auditId) {
		this.auditId = auditId;
	}

	@Column(name = "audit_user_id")
	public Integer getAudituserId() {
		return audituserId;
	}

	public void setAudituserId(Integer audituserId) {
		this.audituserId = audituserId;
	}

	@Column(name = "audit_patient_id")
	public Integer getAuditpatientId() {
		return auditpatientId;
	}

	public void setAuditpatientId(Integer auditpatientId) {
		this.auditpatientId = auditpatientId;
	}

	@Column(name = "audit_date", nullable = false)
	public Date getAuditDate() {
		return auditDate;
	}

	public void setAuditDate(Date auditDate) {
		this.auditDate = auditDate;
	}

	@Column(name = "audit_module", nullable = false)
	public String getAuditModule() {
		return auditModule;
	}

	public void setAuditModule(String auditModule) {
		this.auditModule = auditModule;
	}

	@Column(name = "audit_result", nullable = false)
	public String getAuditResult() {
		return auditResult;
	}

	public void setAuditResult(String auditResult) {
		this.auditResult = auditResult;
	}

	/**
	 * Messages are mapped to a 5000-character column, so longer text does not fit the declared
	 * length.
	 */
	@Column(name = "audit_action_message", nullable = false, length = 5000)
	public String getAuditactionMessage() {
		return auditactionMessage;
	}

	public void setAuditactionMessage(String auditactionMessage) {
		this.auditactionMessage = auditactionMessage;
	}

	@Column(name = "audit_form_id")
	public Integer getAuditFormId() {
		return auditFormId;
	}

	public void setAuditFormId(Integer auditFormId) {
		this.auditFormId = auditFormId;
	}

	/**
	 * Overwrites only message, result and form id, and keeps date, module, user and patient. It
	 * returns this so calls can be chained.
	 */
	public AuditLog update(String actionMessage, String result, Integer consultationNoteId) {
		this.auditactionMessage = actionMessage;
		this.auditResult = result;
		this.auditFormId = consultationNoteId;
		return this;
	}

	/**
	 * Builds a fresh instance through setters instead of super.clone(). auditId, auditUserName and
	 * auditUserFullName are not copied, so a persisted copy gets a new generated id and blank
	 * user-name columns.
	 */
	@Override
	public Object clone() {
		AuditLog auditLog = new AuditLog();

		auditLog.setAuditactionMessage(this.getAuditactionMessage());
		auditLog.setAuditDate(this.getAuditDate());
		auditLog.setAuditModule(this.getAuditModule());
		auditLog.setAudituserId(this.getAudituserId());
		auditLog.setAuditpatientId(this.getAuditpatientId());
		auditLog.setAuditFormId(this.getAuditFormId());
		auditLog.setAuditResult(this.getAuditResult());
		return auditLog;
	}

	/**
	 * Gives callers an AuditLog-typed copy without casting the Object returned by clone.
	 */
	public AuditLog cloneAuditLog() {
		return (AuditLog) clone();
	}

	@Column(name = "audit_user_username")
	public String getAuditUserName() {
		return auditUserName;
	}

	public void setAuditUserName(String auditUserName) {
		this.auditUserName = auditUserName;
	}

	@Column(name = "audit_user_fullname")
	public String getAuditUserFullName() {
		return auditUserFullName;
	}

	public void setAuditUserFullName(String auditUserFullName) {
		this.auditUserFullName = auditUserFullName;
	}
}
