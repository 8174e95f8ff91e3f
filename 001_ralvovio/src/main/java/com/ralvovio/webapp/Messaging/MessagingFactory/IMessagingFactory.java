/*
 * Shared contract for notification channels: each implementation receives a MessagingDTO and
 * delivers it its own way.
 */
package com.ralvovio.webapp.Messaging.MessagingFactory;

/**
 * Inbox and Email type messaging will be sent using this interface
 * 
 */
public interface IMessagingFactory {

	public void notify(MessagingDTO messagingDTO);

}
