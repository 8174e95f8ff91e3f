/*
 * Declares a user's messaging preferences: listing the active Messaging ways, and reading,
 * deleting and saving a user's settings. Every setting is keyed by an Integer user id.
 */
package com.ralvovio.referrals.service;

import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.referrals.constants.MessagingConstants;

import java.util.List;
import java.util.Map;

public interface MessagingService {

	/**
	 * Method to get all active messaging ways.
	 * 
	 * @return list of messaging ways.
	 */
	List<Messaging> getAllActiveMessagingWays();

	/**
	 * Method to delete the messaging settings of a user.
	 * 
	 * @param userId
	 *            UserId- integer.
	 */
	void deletetheUserSetting(final Integer userId);

	/**
	 * Method to get the messaging settings of a user.
	 * 
	 * @param userId
	 *            the Integer.
	 * @return List.
	 */
	public List<UserMessagingSettings> getUserSetting(final Integer userId);

	/**
	 * Saves messaging ids for one MessagingTypeEnum. The overload below takes a map from each type
	 * to its ids, so it saves several types in one call.
	 */
	public void saveUserSetting(final Integer userId,
			final Integer[] messagingIds,
			final MessagingConstants.MessagingTypeEnum messagingType);

	/**
	 * save user String user preference.
	 * 
	 * @param userId
	 *            - Integer.
	 * @param messagingPref
	 *            - map.
	 */
	void saveUserSetting(final Integer userId,
			final Map<MessagingConstants.MessagingTypeEnum, Integer[]> messagingPref);

}
