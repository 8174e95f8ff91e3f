/*
 * Declares storage for a user's messaging preferences: removing all of them, replacing them from
 * one typed array of messaging ids or from a map of arrays per type, and reading them back in full
 * or for one messaging id.
 */
package com.ralvovio.webapp.Messaging.dao;

import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;

public interface UserMessagingSettingsDAO extends DataAccessObject<UserMessagingSettings> {

    void deletetheUserSetting (Integer selectedUserId);

    void saveUserSetting(Integer selectedUserId, Integer[] selectedMessaingNotification, MessagingConstants.MessagingTypeEnum type);

    List <UserMessagingSettings> getUserSetting (Integer selectedUserId);

    void saveUserSetting(Integer selectedUserId, Map<MessagingConstants.MessagingTypeEnum, Integer[]> selectedMessaingNotificationMap);

    List <UserMessagingSettings> getUserSettingForMessagingId (Integer userId, Integer messagingId);
}
