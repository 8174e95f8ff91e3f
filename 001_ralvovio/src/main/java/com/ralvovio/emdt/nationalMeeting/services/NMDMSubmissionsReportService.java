/*
 * Declares reports that each cover one date range: detailed and summary forms share one result
 * type, while user statistics return one entry per user.
 */
package com.ralvovio.emdt.nationalMeeting.services;

import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;

import java.util.Date;
import java.util.List;

public interface NMDMSubmissionsReportService {

	public DetailReportListDTO getDetailedReport( Date fromDate, Date toDate);

	public DetailReportListDTO getSummaryReport( Date fromDate, Date toDate);

	/**
	 * Takes the same date range as the detailed and summary reports.
	 */
	public List<ReferralsUserReportDTO> getUserStatisticsReport(Date fromDate, Date toDate);

}
