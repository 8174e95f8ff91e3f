/*
 * Notification data access contract that adds a list taking one String, a lookup by Integer id,
 * and the patient summary references map also declared in MeetingDAO.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.messaging.Notification;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;

public interface NotificationDAO extends DataAccessObject<Notification> {
	List<Notification> list(String formName);
	Notification getNotification(Integer id);
	public Map<Integer,List<String>> getPatientSummaryReferences(Integer[] selectedIds);
}
