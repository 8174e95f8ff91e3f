/*
 * Loads user calendars through a JPA EntityManager from JPAUtil, and supplies the generic list
 * query and entity class to the inherited HibernateDAO.
 */
package com.ralvovio.webapp.calendar.dao.hibernate;

import com.ralvovio.entities.calendar.UserCalendar;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.calendar.dao.UserCalendarDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository(value = "userCalendarDao")
public class HibernateUserCalendarDAO extends HibernateDAO<UserCalendar> implements UserCalendarDAO {

  @Override
  protected Query getListQuery(EntityManager entityManager) {
    return entityManager.createQuery("from UserCalendar");
  }
  
  @Override
  protected Class getTypeClass() {
    return UserCalendar.class;
  }

  @Override
  public UserCalendar load(String username) {

      EntityManager entityManager = JPAUtil.getEntityManager();
      EntityTransaction tx = entityManager.getTransaction();
      UserCalendar u = null;
      try {
          tx.begin();
          // The calendar is matched on its owner field equal to the username, and at most one
          // match is allowed.
          Query q = entityManager.createQuery("from UserCalendar u where u.owner = :username");
          q.setParameter("username", username);

          u = (UserCalendar) q.getSingleResult();
          tx.commit();
      } catch (NoResultException nre){
          if(tx.isActive())
              tx.rollback();
          return u;
      } catch (NonUniqueResultException | HibernateException e) {
          if(tx.isActive())
              tx.rollback();
            throw e;
      }
      finally{
          // Clearing here detaches the returned calendar, so changes made to it are not saved
          // automatically.
          entityManager.clear();
      }
      return u;
  }

}
