package com.ralvovio.referrals.service;

import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.dto.ReferralsUserReportDTO;

import java.util.Date;
import java.util.List;

/**
 * The Interface ReferralsReportService.
 */
public interface ReferralsReportService {

	/**
	 * It will return list of referrals details.
	 * 
	 * @param startDate
	 *            Date object- First date of Month.
	 * @param endDate
	 *            Date object- Last date of Month.
	 * @return DetailReportListDTO.
	 */
	DetailReportListDTO listDetailedReport(Date startDate, Date endDate, String sortOption);

	/**
	 * It will return list of referrals summary.
	 * 
	 * @param startDate
	 *            Date object.
	 * @param endDate
	 *            Date object.
	 * @return DetailReportListDTO.
	 */
	DetailReportListDTO listSummaryReport(Date startDate, Date endDate);

	/**
	 * It will return list of referrals users.
	 * 
	 * @param startDate
	 *            Date object.
	 * @param endDate
	 *            Date object.
	 * @param usersByClinicalService
	 *            List.
	 * @return List.
	 */
	List<ReferralsUserReportDTO> referralsUserReport(Date startDate,
			Date endDate, List<User> usersByClinicalService);

}
