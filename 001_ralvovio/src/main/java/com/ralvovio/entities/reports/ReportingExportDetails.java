/*
 * JPA entity recording one run of the reporting export: who started it, when it started and
 * ended, its status code (started, in progress, completed or failed, as numbered by the export
 * code) and the error and result messages it produced. The two message lists are stored in side
 * tables in their original order and loaded with the row, so the export screen can show them
 * after the entity manager has been cleared.
 */
package com.ralvovio.entities.reports;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Entity
@Table(name = "reporting_export_details")
public class ReportingExportDetails implements Serializable {

	private static final long serialVersionUID = 8830771295214478262L;

	private Integer id;
	private String startedBy;
	private List<String> errorsLog = new ArrayList<String>();
	private List<String> successLog = new ArrayList<String>();
	private Integer exportStatus;
	private Date startTime;
	private Date endTime;

	public ReportingExportDetails() {
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "red_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Username of the user who started the export.
	 */
	@Column(name = "red_startedBy")
	public String getStartedBy() {
		return startedBy;
	}

	public void setStartedBy(String startedBy) {
		this.startedBy = startedBy;
	}

	/**
	 * Both logs are indexed lists, so the two eager collections can be fetched together.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "reporting_export_errors", joinColumns = @JoinColumn(name = "red_id"))
	@OrderColumn(name = "log_index")
	@Column(name = "message", columnDefinition = "TEXT")
	public List<String> getErrorsLog() {
		return errorsLog;
	}

	public void setErrorsLog(List<String> errorsLog) {
		this.errorsLog = errorsLog;
	}

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "reporting_export_results", joinColumns = @JoinColumn(name = "red_id"))
	@OrderColumn(name = "log_index")
	@Column(name = "message", columnDefinition = "TEXT")
	public List<String> getSuccessLog() {
		return successLog;
	}

	public void setSuccessLog(List<String> successLog) {
		this.successLog = successLog;
	}

	@Column(name = "red_exportStatus")
	public Integer getExportStatus() {
		return exportStatus;
	}

	public void setExportStatus(Integer exportStatus) {
		this.exportStatus = exportStatus;
	}

	@Column(name = "red_startTime")
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Column(name = "red_endTime")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
