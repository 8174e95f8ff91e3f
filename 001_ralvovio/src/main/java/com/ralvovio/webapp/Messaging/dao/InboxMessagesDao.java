/*
 * Declares the inbox operations: listing and counting a user's messages, loading and storing a
 * single message, and marking a batch of a user's messages as acknowledged.
 */
package com.ralvovio.webapp.Messaging.dao;

import com.ralvovio.entities.messaging.InboxMessages;

import java.util.List;

/**
 * DAO object for the InboxMessages related entities
 */
public interface InboxMessagesDao {

    List<InboxMessages> getInboxMessagesByUser(int usedId);

    void saveInboxMessages(InboxMessages inboxMessages);

    int getUnreadInboxMessagesCountByUser(Integer usedId);

    InboxMessages load(int messageId);

    void merge(InboxMessages inboxMessages);

    void acknowledgeAll(List<Integer> idList, Integer usedId);
}
