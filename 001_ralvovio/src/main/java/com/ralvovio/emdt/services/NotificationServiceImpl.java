/*
 * Implements the notification service by handing every call to the injected NotificationDAO, with
 * no caching or extra checks. Its only logic is in saveOrUpdate, which picks between save and
 * merge.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.NotificationDAO;
import com.ralvovio.entities.messaging.Notification;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("notificationService")
public class NotificationServiceImpl implements NotificationService {

  @Autowired
  private NotificationDAO notificationDao;

  private static final Logger log = LoggerFactory.getLogger(NotificationServiceImpl.class);

  @Override
  public Notification load(Integer id) {
    return notificationDao.getNotification(id);
  }

  @Override
  public void delete(List<Notification> items) {
    notificationDao.delete(items);
  }

  @Override
  public void saveOrUpdate(Notification n) {
    // A null id means the notification has never been stored, so it is inserted. Any other id is
    // merged onto the existing row, so one method handles both creating and updating.
    if (n.getId() == null) {
      notificationDao.save(n);
    } else {
      notificationDao.merge(n);
    }
  }

  @Override
  public List<Notification> list(String uniqueString) {
    return notificationDao.list(uniqueString);
  }

  @Override
  public List<Notification> list() {
    return notificationDao.list();
  }

  @Override
  public Map<Integer, List<String>> getPatientSummaryReferences(Integer[] selectedIds) {
    return notificationDao.getPatientSummaryReferences(selectedIds);
  }
}
