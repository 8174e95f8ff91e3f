/*
 * Declares the operations on a user's notification frequency: saving a Frequency reminder, reading
 * user preferences, and building the notification report. Only the report method declares a
 * checked exception.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.Frequency;
import com.ralvovio.entities.User;
import com.ralvovio.referrals.dto.NotificationReportListDTO;
import com.ralvovio.referrals.exception.NotificationReportException;

/**
 * The Interface FrequencyService.
 */
public interface FrequencyService {

	/**
	 * Save reminder.
	 * 
	 * @param frequencyReminder
	 *            the frequency reminder.
	 * @return the boolean.
	 */
	public Boolean saveFrequencyReminder(Frequency frequencyReminder);

	/**
	 * Gets the user details.
	 * 
	 * @param userId
	 *            the user id.
	 * @return the user details.
	 */
	public Integer getUserDetails(Integer userId);

	/**
	 * Gets the Notificatio report.
	 * 
	 * @param loggedInUser
	 *            the logged in user.
	 * @param userRole
	 *            the logged in user's role.
	 * @return the Notificaion Report List.
	 * @throws NotificationReportException
	 */
	public NotificationReportListDTO getNotificatioReport(User loggedInUser, final String userRole)
			throws NotificationReportException;

	/**
	 * Returns the stored Frequency for a user id, next to getUserDetails, which returns an Integer
	 * for the same kind of id.
	 */
	public Frequency getUserPrefTime(Integer userId);

}
