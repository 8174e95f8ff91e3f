/*
 * Spring service, registered under the name inboxMessagesService, that fulfils each
 * InboxMessagesService operation by delegating straight to the injected InboxMessagesDao. It adds
 * no checks or transformation of its own, so arguments, results and exceptions pass through
 * unchanged.
 */
package com.ralvovio.webapp.Messaging.service;

import com.ralvovio.entities.messaging.InboxMessages;
import com.ralvovio.webapp.Messaging.dao.InboxMessagesDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("inboxMessagesService")
public class InboxMessagesServiceImpl implements InboxMessagesService {

	/**
	 * Injected by Spring after construction, so it is null until the container wires the bean; an
	 * instance created with new would throw on every call.
	 */
	@Autowired
	private InboxMessagesDao inboxMessagesDao;

	@Override
	public List<InboxMessages> getInboxMessagesByUser(int usedId) {
		return inboxMessagesDao.getInboxMessagesByUser(usedId);
	}

	@Override
	public void saveInboxMessages(InboxMessages inboxMessages) {
		inboxMessagesDao.saveInboxMessages(inboxMessages);
	}
	
	@Override
	public int getUnreadInboxMessagesCountByUser(Integer id) {
		return inboxMessagesDao.getUnreadInboxMessagesCountByUser(id);
	}

	@Override
	public InboxMessages load(int messageId) {
		return inboxMessagesDao.load(messageId);
	}

	@Override
	public void merge(InboxMessages inboxMessages) {
		inboxMessagesDao.merge(inboxMessages);
	}

	@Override
	public void acknowledgeAll(List<Integer> idList, Integer usedId) {
		inboxMessagesDao.acknowledgeAll(idList, usedId);
	}

}
