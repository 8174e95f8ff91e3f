/*
 * Quartz job that, each time it fires, takes the NotificationEmailsReport stored under the key
 * "report" in its JobDetail data map and calls notificationEmailReportgenerator on it.
 */
package com.ralvovio.referrals.process;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationReportingJob implements Job {

	private static final Logger log = LoggerFactory
			.getLogger(NotificationReportingJob.class);

	/**
	 * Quartz creates the job through this public no-argument constructor.
	 */
	public NotificationReportingJob() {
	}

	@Override
	public void execute(final JobExecutionContext context)
			throws JobExecutionException {
		final Map dataMap = context.getJobDetail().getJobDataMap();
		final NotificationEmailsReport task = (NotificationEmailsReport) dataMap
				.get("report");
		log.info("Inside NotificationReportingJob");
		task.notificationEmailReportgenerator();
	}

}
