/*
 * Passes messaging requests straight to two DAOs. One lists the active messaging ways, and the
 * other stores, reads and deletes a user's notification settings. No state is held beyond the
 * injected DAOs.
 */
package com.ralvovio.referrals.service.impl;

import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.referrals.service.MessagingService;
import com.ralvovio.webapp.Messaging.dao.MessagingDao;
import com.ralvovio.webapp.Messaging.dao.UserMessagingSettingsDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("messagingService")
public class MessagingServiceImpl implements MessagingService {

	

	@Autowired
	private MessagingDao messagingDao;

	@Autowired
	private UserMessagingSettingsDAO userMessagingSettingsDao;

	

	@Override
	public List<Messaging> getAllActiveMessagingWays() {
		List<Messaging> lActiveMessagingWayList =  messagingDao.getAllActiveMessagingWays();
		return lActiveMessagingWayList;
	}



	
	public void deletetheUserSetting(Integer userId){
		userMessagingSettingsDao.deletetheUserSetting(userId);
	}
	
	@Override
	public void saveUserSetting(Integer userId,Integer[] userSettings,MessagingConstants.MessagingTypeEnum messagingTypeEnum) {
		
		userMessagingSettingsDao.saveUserSetting(userId,userSettings,messagingTypeEnum);
		
	}
	
	@Override
	public List<UserMessagingSettings> getUserSetting(Integer userId) {
		
		return userMessagingSettingsDao.getUserSetting(userId);
	}

	/**
	 * One call saves settings for several messaging types, keyed by type, where the other overload
	 * takes a single type with its setting ids.
	 */
	@Override
	public void saveUserSetting(Integer selectedUserId, Map<MessagingConstants.MessagingTypeEnum, Integer[]> selectedMessaingNotificationMap) {
		userMessagingSettingsDao.saveUserSetting(selectedUserId,selectedMessaingNotificationMap);
		
	}

	

	
}
