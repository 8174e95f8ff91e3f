/*
 * Declares the inbox message operations: listing and counting unread messages per user, loading by
 * id, saving, merging, and acknowledging a list of messages for a user.
 */
package com.ralvovio.webapp.Messaging.service;

import com.ralvovio.entities.messaging.InboxMessages;

import java.util.List;

public interface InboxMessagesService {

	List<InboxMessages> getInboxMessagesByUser(int usedId);

	void saveInboxMessages(InboxMessages inboxMessages);

	int getUnreadInboxMessagesCountByUser(Integer id);

	InboxMessages load(int messageId);

	void merge(InboxMessages inboxMessages);

	void acknowledgeAll(List<Integer> idList, Integer usedId);
}
