/*
 * Adds lookups for active messaging entries, either all of them or one by key, to the generic data
 * access contract.
 */
package com.ralvovio.webapp.Messaging.dao;

import com.ralvovio.entities.messaging.Messaging;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface MessagingDao extends DataAccessObject<Messaging> {

    List <Messaging> getAllActiveMessagingWays();

    Messaging getMessagingByEventType(String key);
}
