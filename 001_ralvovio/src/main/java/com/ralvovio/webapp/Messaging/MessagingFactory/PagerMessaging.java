/*
 * Spring service named pagerMessaging, which MessagingEngine instead creates with new for PAGER
 * settings.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

import org.springframework.stereotype.Service;

@Service("pagerMessaging")

public class PagerMessaging implements IMessagingFactory{
	
@Override
	public void notify(MessagingDTO lMessagingDTO) {
	}

}
