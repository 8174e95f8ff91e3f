/*
 * Spring service named smsMessaging, which MessagingEngine instead creates with new for SMS
 * settings.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import org.springframework.stereotype.Service;

@Service("smsMessaging")

public class SmsMessaging implements IMessagingFactory{
	

@Override
	public void notify(MessagingDTO lMessagingDTO) {
	}
	

}
