/*
 * Declares the notification operations: load by id, list all or by a string, save or update, bulk
 * delete and patient summary references.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.messaging.Notification;

import java.util.List;
import java.util.Map;

public interface NotificationService {
  Notification load(Integer id);
  void delete(List<Notification> items);
  void saveOrUpdate(Notification n);
  List<Notification> list(String uniqueString);
  List<Notification> list();
  Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds);
}
