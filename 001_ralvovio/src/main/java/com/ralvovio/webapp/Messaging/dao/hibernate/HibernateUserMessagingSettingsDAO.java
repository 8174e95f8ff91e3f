/*
 * Stores each user's messaging preferences as one UserMessagingSettings row per messaging id and
 * type, each created with active and preference set to true. Both save methods replace everything.
 * Each save deletes and persists in one transaction. The reads return every row for a user, or the rows
 * for one messaging id, and these rows are detached because each method clears the entity manager
 * in finally.
 */
package com.ralvovio.webapp.Messaging.dao.hibernate;

import com.ralvovio.entities.messaging.UserMessagingSettings;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.referrals.constants.MessagingConstants;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.Messaging.dao.UserMessagingSettingsDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("userMessagingSettingsDao")
public class HibernateUserMessagingSettingsDAO  extends HibernateDAO<UserMessagingSettings> implements UserMessagingSettingsDAO {

	@Override
	protected Class getTypeClass() {
		return UserMessagingSettings.class;
	}

	@Override
	protected Query getListQuery(EntityManager entityManager) {
		// Listing query for the base class, ordered by userMessagingSettingId ascending.
		return entityManager.createQuery(" FROM UserMessagingSettings ums ORDER BY ums.userMessagingSettingId asc ");
	}

	@Override
	public void deletetheUserSetting(Integer userId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			deleteUserSettings(entityManager, userId);
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
	}

	/**
	 * Bulk delete of every row for the user, whatever its type, in the caller's transaction; a
	 * user with no rows is left unchanged.
	 */
	private static void deleteUserSettings(EntityManager entityManager, Integer userId) {
		Query q = entityManager.createQuery("delete from UserMessagingSettings u where u.userId = :userId");
		q.setParameter("userId", userId);
		q.executeUpdate();
	}

	@Override
	public void saveUserSetting(Integer userId, Integer[] userSettings, MessagingConstants.MessagingTypeEnum lMessagingTypeEnum) {

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		try {
			tx.begin();
			// The delete runs in the same transaction as the persists, so if persisting fails the
			// old rows are kept.
			deleteUserSettings(entityManager, userId);
			// A null or empty array only clears the user's settings. Otherwise one row is
			// persisted per id, so ids [2, 5] give two rows typed with
			// lMessagingTypeEnum.toString(), and a repeated id gives a repeated row.
			if ( userSettings != null && userSettings.length > 0) {
				UserMessagingSettings lUserMessagingSettings = null;
				for (Integer  userSetting : userSettings) {
					lUserMessagingSettings = new UserMessagingSettings();
					lUserMessagingSettings.setActive(true);
					lUserMessagingSettings.setUserId(userId);
					lUserMessagingSettings.setMessagingId(userSetting);
					lUserMessagingSettings.setPreference(true);
					lUserMessagingSettings.setType(lMessagingTypeEnum.toString());
					entityManager.persist(lUserMessagingSettings);
				}
			}

			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
	}

	@Override
	public List<UserMessagingSettings> getUserSetting(Integer userId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		List <UserMessagingSettings> lUserMessagingSettings;
		try {
			tx.begin();
			Query q = entityManager.createQuery("from UserMessagingSettings u where u.userId= :userId");
			q.setParameter("userId", userId);
			lUserMessagingSettings = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return lUserMessagingSettings;
	}

	@Override
	public void saveUserSetting(Integer selectedUserId, Map<MessagingConstants.MessagingTypeEnum, Integer[]> selectedMessaingNotificationMap) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Rows of every type are deleted, so the map must list all types the user should keep; any
		// type missing from the map loses its rows.
		try {
			tx.begin();
			// The delete runs in the same transaction as the persists, so if persisting fails the
			// old rows are kept.
			deleteUserSettings(entityManager, selectedUserId);

			// A null or empty map leaves the user with no settings. For example, two keys holding
			// [1, 2] and [3] persist three rows, each typed with its key's toString().
			if ( selectedMessaingNotificationMap != null && selectedMessaingNotificationMap.size() > 0) {

				for (Map.Entry<MessagingConstants.MessagingTypeEnum, Integer[]> entry : selectedMessaingNotificationMap.entrySet()) {

					UserMessagingSettings lUserMessagingSettings = null;
					Integer[] userSettings = entry.getValue();
					// A null array stored under a key throws NullPointerException here, before
					// anything is committed.
					for (Integer userSetting : userSettings) {
						lUserMessagingSettings = new UserMessagingSettings();
						lUserMessagingSettings.setActive(true);
						lUserMessagingSettings.setUserId(selectedUserId);
						lUserMessagingSettings.setMessagingId(userSetting);
						lUserMessagingSettings.setPreference(true);
						lUserMessagingSettings.setType(entry.getKey().toString());
						entityManager.persist(lUserMessagingSettings);
					}
				}
			}

			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
	}

	@Override
	public List<UserMessagingSettings> getUserSettingForMessagingId(Integer userId, Integer messagingId) {
		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Several rows can match, such as the same messaging id saved under different types, hence
		// a list; no match gives an empty list.
		Query q = entityManager.createQuery("from UserMessagingSettings u where u.userId= :userId and u.messagingId= :messagingId");
		q.setParameter("userId", userId);
		q.setParameter("messagingId", messagingId);
		List <UserMessagingSettings> lUserMessagingSettings ;
		try {
			tx.begin();
			lUserMessagingSettings = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return lUserMessagingSettings;
	}


}
