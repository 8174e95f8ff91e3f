/*
 * Declares the management report queries: whole-system counts of patients and user accounts,
 * counts inside a caller-supplied date range, a ranked list of the most active login accounts, and
 * a user lookup.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.User;

import java.util.Date;
import java.util.List;

public interface ManagementReportsService {

	public User findByUsernames(String username);

	public Integer getNumberOfPatients();

	public Integer getNumberOfPatientsAddedPreviousMonth(Date firstDate, Date lastDate);

	public Integer getNumberOfReferralsPreviousMonth(Date firstDate, Date lastDate);

	public Integer getNumberOfUserAccounts();

	public Integer getNumberOfUserLoginsPreviousMonth(Date firstDate, Date lastDate);

	public List<Object[]> getTopTenActiveLoginAccountsPreviousMonth(Date firstDate, Date lastDate);

}
