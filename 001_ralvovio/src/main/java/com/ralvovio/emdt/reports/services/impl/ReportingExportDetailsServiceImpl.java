/*
 * Spring service that passes every call unchanged to the injected ReportingExportDetailsDAO and
 * logs a debug line on entry. It adds no checks, conversion or exception handling, so results,
 * nulls and failures are exactly those of the DAO.
 */
package com.ralvovio.emdt.reports.services.impl;

import com.ralvovio.emdt.reports.dao.ReportingExportDetailsDAO;
import com.ralvovio.emdt.reports.services.ReportingExportDetailsService;
import com.ralvovio.entities.reports.ReportingExportDetails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 *
 * Implementation of {@link ReportingExportDetailsService}.
 * 
 */
@Service("reportingExportDetailsService")
public class ReportingExportDetailsServiceImpl implements ReportingExportDetailsService
{

	private static final Logger log = LoggerFactory.getLogger(ReportingExportDetailsServiceImpl.class);
	
	/**
	 * Injected by Spring; every method below dereferences it, so an instance built outside the
	 * container would throw NullPointerException on first use.
	 */
	@Autowired
	private ReportingExportDetailsDAO reportingExportDetailsDao;

	
	
	/**
	 * The argument goes straight to the DAO's save; how save, update and merge differ is decided
	 * entirely by the DAO.
	 */
	@Override
	public void save(ReportingExportDetails reportingExportDetailsOld)  {
		log.debug("in method save of ReportingExportDetailsServiceImpl");
		reportingExportDetailsDao.save(reportingExportDetailsOld);
	}


	@Override
	public void update(ReportingExportDetails reportingExportDetails) {
		log.debug("in method update of ReportingExportDetailsServiceImpl");
		reportingExportDetailsDao.update(reportingExportDetails);
	}

	
	@Override
	public void merge(ReportingExportDetails reportingExportDetails) {
		log.debug("in method merge of ReportingExportDetailsServiceImpl");
		reportingExportDetailsDao.merge(reportingExportDetails);	
	}


	/**
	 * Which record counts as latest, or below as last completed, is chosen by the DAO query, and a
	 * null result is returned to the caller as is.
	 */
	@Override
	public ReportingExportDetails getLatestReportingExportDetails() {
		log.debug("in method getLatestReportingExportDetails of ReportingExportDetailsServiceImpl");
		return reportingExportDetailsDao.getLatestReportingExportDetails();
	}
	
	@Override
	public ReportingExportDetails getLastCompletedReportingExportDetails() {
		log.debug("in method getLastCompletedReportingExportDetails of ReportingExportDetailsServiceImpl");
		return reportingExportDetailsDao.getLastCompletedReportingExportDetails();
	}


}
