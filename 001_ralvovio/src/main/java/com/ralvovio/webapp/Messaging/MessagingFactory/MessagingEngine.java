/*
 * Decides which delivery channels a recipient gets for an event, and dispatches to them. Both
 * public methods pass the same gates. First, one system option fetched by key must be enabled.
 * Next, the event's Messaging record supplies the id under which the recipient's
 * UserMessagingSettings are stored, and each setting names a channel type. Finally, that channel
 * must also be enabled among the global system options. isMessagingEnabled only answers yes or no
 * for one given channel, while messaging builds a handler for each matching setting and calls
 * notify. The DAOs are static and shared by every caller.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import com.ralvovio.entities.User;
import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.entities.security.SystemOptionsKeyValue;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.webapp.Messaging.dao.MessagingDao;
import com.ralvovio.webapp.Messaging.dao.UserMessagingSettingsDAO;
import com.ralvovio.webapp.Messaging.dao.hibernate.HibernateMessagingDAO;
import com.ralvovio.webapp.Messaging.dao.hibernate.HibernateUserMessagingSettingsDAO;
import com.ralvovio.webapp.dao.SystemOptionKeyValueDAO;
import com.ralvovio.webapp.dao.hibernate.HibernateSystemOptionKeyValueDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessagingEngine {
	/**
	 * Built with new when the class loads rather than injected, so every call to the static
	 * methods uses these same instances.
	 */
	private static UserMessagingSettingsDAO userMessagingSettingsDAO = new HibernateUserMessagingSettingsDAO();
	private static MessagingDao messagingDao = new HibernateMessagingDAO();
	private static SystemOptionKeyValueDAO systemOptionKeyValueDao = new HibernateSystemOptionKeyValueDAO();
	private static final Logger log = LoggerFactory.getLogger(MessagingEngine.class);
	
	/**
	 * Given a user, a messaging type and an event type, return true, if the user can be notified via the messagingType for event type
	 * This method considers both system and user settings
	 * @param messageRecipientUser
	 * @param messagingType
	 * @param event
	 * @return true if the user may be notified via the messaging type
	 */
	public static boolean isMessagingEnabled(User messageRecipientUser, MessagingConstants.MessagingTypeEnum messagingType, MessagingConstants.MessagingEnum event){
		// The result stays false unless the option keyed by the event name is enabled, the
		// recipient has a setting of that type for the event, and the global option for that
		// channel is also enabled.
		boolean messagingPermitted = false;
		//get system level options
		SystemOptionsKeyValue systemOptionsKeyValueForEventType = systemOptionKeyValueDao.getBySystemKey(event.toString());
		//get all system level options
		Map<String,SystemOptionsKeyValue> globalSystemOptionsKeyValueMap = getGlobalSystemLevelOptions();
		
		//check if this messaging type is enabled at the system level
		if(systemOptionsKeyValueForEventType.isEnabled()){
			// The system key checked above is the event name, and this record is also looked up by
			// event name, so the two lookups use the same key.
			Messaging messaging =messagingDao.getMessagingByEventType(event.toString());
			log.debug("messaging is " + messaging);
			log.debug("messagingType is " + messagingType.toString());
			log.debug("event is " + event.toString());
			List<UserMessagingSettings> userMessagingSettingsList = null;
			
			// A null recipient leaves the list null, which falls to the else branch and returns
			// false.
			if (messageRecipientUser != null){
				//get user settings for messaging
				userMessagingSettingsList = userMessagingSettingsDAO.getUserSettingForMessagingId(messageRecipientUser.getId(), messaging.getMessagingId());
			}
			
			if(userMessagingSettingsList != null && userMessagingSettingsList.size() > 0){

					for(UserMessagingSettings userMessagingSettings : userMessagingSettingsList){
						// A setting matches when its type string equals the channel enum's
						// toString exactly. For example, with channel SMS and settings [EMAIL,
						// SMS], where global SMS is enabled, EMAIL is skipped, SMS matches, and
						// the method returns true.
						if(userMessagingSettings.getType().equals(messagingType.toString())){
							// The channel is checked again, this time against the global option
							// list keyed by getSystemkey.
							if(globalSystemOptionsKeyValueMap.get(messagingType.toString()).isEnabled()){
								messagingPermitted = true;
								break;
							}
						}
					}
			}else{
				log.debug("User messaging not enabled for event " + systemOptionsKeyValueForEventType.getDescription() + " for user " + messageRecipientUser);
			}	
		}else{
			log.debug("System settings not enabled for messaging event " + systemOptionsKeyValueForEventType.getDescription());
		}
		
		return messagingPermitted;
	}
	
	
	
	/**
	 * Like isMessagingEnabled, the first system option checked here is keyed by the event name,
	 * here from getlMessaging, but the channels come from the recipient's settings instead of a
	 * parameter. Settings are handled in list order. Each matching type creates an EmailMessaging,
	 * PagerMessaging, SmsMessaging or InboxMessaging with new when that channel is globally
	 * enabled, and calls notify with the same DTO. For example, settings [EMAIL, INBOX] with both
	 * channels enabled send two notifications, email first.
	 */
	public static void messaging(MessagingDTO messagingDTO){
		
		IMessagingFactory iMessagingFactory = null;
		User messageRecipientUser = messagingDTO.getlToUser();
		
		//get system level options
		SystemOptionsKeyValue systemOptionsKeyValueForEventType = systemOptionKeyValueDao.getBySystemKey(messagingDTO.getlMessaging().toString());
		//get all system level options
		Map<String,SystemOptionsKeyValue> globalSystemOptionsKeyValueMap = getGlobalSystemLevelOptions();
		
		//check if messaging is enabled for this event type at the system level
		if(systemOptionsKeyValueForEventType.isEnabled()){
			Messaging messaging =messagingDao.getMessagingByEventType(messagingDTO.getlMessaging().toString());
			List<UserMessagingSettings> userMessagingSettingsList = null;
			if (messageRecipientUser != null){
				//get user settings for messaging
				userMessagingSettingsList = userMessagingSettingsDAO.getUserSettingForMessagingId(messageRecipientUser.getId(), messaging.getMessagingId());
			}
			
			if(userMessagingSettingsList != null && userMessagingSettingsList.size() > 0){
				for(UserMessagingSettings userMessagingSettings : userMessagingSettingsList){
					boolean messagingPermitted = true;
					// Each branch compares the setting type with the enum's toString, so stored
					// types must match it exactly.
					if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.EMAIL.toString())){
						if(globalSystemOptionsKeyValueMap.get(MessagingConstants.MessagingTypeEnum.EMAIL.toString()).isEnabled()){
							iMessagingFactory = new EmailMessaging();
						}else{
							// Clearing the flag stops the notify call below for this setting.
							messagingPermitted = false;
							log.debug("User settings do not permit receiving message via "+MessagingConstants.MessagingTypeEnum.EMAIL);
						}
					}else if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.PAGER.toString())){
						if(globalSystemOptionsKeyValueMap.get(MessagingConstants.MessagingTypeEnum.PAGER.toString()).isEnabled()){
							iMessagingFactory = new PagerMessaging();
						}else{
							messagingPermitted = false;
							log.debug("User settings do not permit receiving message via "+MessagingConstants.MessagingTypeEnum.PAGER);
						}
					}else if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.SMS.toString())){
						if(globalSystemOptionsKeyValueMap.get(MessagingConstants.MessagingTypeEnum.SMS.toString()).isEnabled()){
							iMessagingFactory = new SmsMessaging();
						}else{
							messagingPermitted = false;
							log.debug("User settings do not permit receiving message via "+MessagingConstants.MessagingTypeEnum.SMS);
						}
					}else if(userMessagingSettings.getType().equals(MessagingConstants.MessagingTypeEnum.INBOX.toString())){
						if(globalSystemOptionsKeyValueMap.get(MessagingConstants.MessagingTypeEnum.INBOX.toString()).isEnabled()){
							iMessagingFactory = new InboxMessaging();
						}else{
							log.debug("User settings do not permit receiving message via "+MessagingConstants.MessagingTypeEnum.INBOX);
							messagingPermitted = false;
						}
					}
					
					// Both conditions guard notify: a disabled channel clears the flag, and the
					// factory stays null until some setting matches an enabled channel.
					if(messagingPermitted && iMessagingFactory != null){
						log.info("About to send message: messaging is enabled for event " + systemOptionsKeyValueForEventType.getDescription() + " for user " + messageRecipientUser);
						iMessagingFactory.notify(messagingDTO);
					}
				}
			}else{
				log.debug("User messaging not enabled for event " + systemOptionsKeyValueForEventType.getDescription() + " for user " + messageRecipientUser);
			}	
		}else{
			log.debug("System settings not enabled for messaging event " + systemOptionsKeyValueForEventType.getDescription());
		}
	}
	
	/**
	 * Maps each global option's system key to the option so that a channel name such as EMAIL can
	 * be checked in one lookup. If two options share a key, HashMap.put keeps the one that comes
	 * last in the DAO's list.
	 */
	private static  Map<String,SystemOptionsKeyValue> getGlobalSystemLevelOptions(){
		
		List<SystemOptionsKeyValue> globalSystemOptionsKeyValueList = systemOptionKeyValueDao.getGlobalSystemOptionsKeyValue();
		Map<String,SystemOptionsKeyValue> map = new HashMap<String,SystemOptionsKeyValue>();
		for(SystemOptionsKeyValue systemOptionsKeyValue: globalSystemOptionsKeyValueList){
			map.put(systemOptionsKeyValue.getSystemkey(), systemOptionsKeyValue);
		}
		
		return map;
	}
}
