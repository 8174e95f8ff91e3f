/*
 * Runs event queries through a JPA EntityManager from JPAUtil, and supplies the generic list query
 * and entity class to the inherited HibernateDAO. Each query method begins a transaction, runs its
 * query, and clears the entity manager in a finally block. Because of that clear, the events or
 * objects it returns are detached, and later changes to them are not written back automatically.
 * Persistence failures are rethrown after any active transaction is rolled back.
 */
package com.ralvovio.webapp.calendar.dao.hibernate;

import com.ralvovio.entities.calendar.DateRange;
import com.ralvovio.entities.event.Event;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.calendar.dao.EventDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository(value = "eventDao")
public class HibernateEventDAO extends HibernateDAO<Event> implements EventDAO {
	private static final Logger log = LoggerFactory.getLogger(HibernateEventDAO.class);

	@Override
	public List<Event> list(DateRange range, int level, String... resources) {

		EntityManager entityManager = JPAUtil.getEntityManager();
		EntityTransaction tx = entityManager.getTransaction();
		// Events are kept when their resourceId is one of the given resources and their
		// accessibility is at least level, earliest start first; for level 2, events with
		// accessibility 2 or 3 pass and those with 1 do not.
		final String qString = "from Event e " +
			    "where e.resourceId in (:id) and " +
			    "e.accessibility >= :access " +
			    "order by e.startDate asc";

		Query q = entityManager.createQuery(qString);
		// The varargs array becomes a list so it can bind to the IN clause.
		q.setParameter("id", Arrays.asList(resources));
		q.setParameter("access", level);

		List<Event> list;
		try {
			tx.begin();
			list = q.getResultList();
			tx.commit();
		} catch (HibernateException e) {
			if (tx.isActive()) {
				tx.rollback();
			}
			throw e;
		} finally {
			entityManager.clear();
		}
		return list;
	}
	 /**
     * Get all the events whose reminder date lies between the current date and time
     * and the configured number of minutes ahead (10 by default).
     */
	@SuppressWarnings("unchecked")
	@Override
    public List<Event> listOfEvent() {

        EntityManager entityManager = JPAUtil.getEntityManager();
        
        // Getting the transaction
        EntityTransaction tx = entityManager.getTransaction();
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
       
        String mins = WebApp.properties.getProperty("calendarreminderdate.time");
       
        // This value is used when the property is missing or not a number: Integer.parseInt throws
        // NumberFormatException for both null and text such as "abc", and the empty catch leaves
        // 10 in place.
        int minutes=10;
    	try{
    	    minutes = Integer.parseInt(mins); 
    	}catch(NumberFormatException e){
    	}
       
        	  // With the property set to 15 and the time now 09:00, the upper bound becomes 09:15;
        	  // a negative value puts the bound before now, so the BETWEEN below matches nothing.
        	  calendar.add(Calendar.MINUTE, minutes);
       
       
       
     
        
     
       
        Calendar current_calender =   Calendar.getInstance(); 
        current_calender.setTime(new Date());
       
        
        
       
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<Event> cq = cb.createQuery(Event.class);
        Root<Event> root = cq.from(Event.class);
        List<Predicate> predicates = new ArrayList<>();

       
        // BETWEEN includes both ends, so a reminder falling exactly at now or exactly at the upper
        // bound is returned.
        predicates.add(cb.between(root.get("reminderDate"), current_calender.getTime(), calendar.getTime()));
       
       
        
       
        cq.where(predicates.toArray(new Predicate[] {}));
        
        List<Event> eventlist=null;
         
         // Starting a transaction
         try {
             tx.begin();
             
             eventlist =  entityManager.createQuery(cq).getResultList();
             //Commiting the changes
             tx.commit();
        }catch (HibernateException e) {
            if(tx.isActive())
                tx.rollback();
            throw e;
       }
       finally{
           entityManager.clear();
       }
         
         return eventlist;
        
    }
	
	@Override
	public Class getTypeClass(){
		return Event.class;
	}
	
	@Override
	protected Query getListQuery(EntityManager entityManager) {
		return entityManager.createQuery("from Event");
	}
	
	@Override
	public Object find(Class clazz, Integer id) {
        
       EntityManager entityManager = JPAUtil.getEntityManager();
       
        EntityTransaction tx = entityManager.getTransaction();
        Object object = null;
        try {
            tx.begin();
            
            // The entity name comes from the class's simple name, so clazz must be an entity whose
            // query name matches it; the row is matched on its id property.
            Query query = (entityManager.createQuery("from " + clazz.getSimpleName() + " occ where occ.id = :id"));
            query.setParameter("id",id);
            object = query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre){
            if(tx.isActive())
                tx.rollback();
            return object;
        } catch (HibernateException | NonUniqueResultException e) {
            if(tx.isActive())
                tx.rollback();
              log.error("Exception occurred while load: ", e);
            throw e;
        }
        finally{
            entityManager.clear();
        }
        return object;
    }
}
