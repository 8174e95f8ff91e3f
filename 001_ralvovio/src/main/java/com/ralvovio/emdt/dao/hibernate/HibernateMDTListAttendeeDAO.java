/*
 * Deletes MdtListAttendeeDetails rows with JPQL bulk delete statements run through executeUpdate
 * in a local transaction. deletebyId builds its statement with the two-argument getListQuery
 * overload, which restricts the delete to one id. The one-argument override has no where clause.
 */
package com.ralvovio.emdt.dao.hibernate;

import com.ralvovio.emdt.dao.MdtListAttendeDAO;
import com.ralvovio.entities.event.MdtListAttendeeDetails;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("mdtListAttendeDao")
public class HibernateMDTListAttendeeDAO extends HibernateDAO<MdtListAttendeeDetails> implements MdtListAttendeDAO {

    @Override
    protected Class getTypeClass() {
        return MdtListAttendeeDetails.class;
    }

    protected Query getListQuery(EntityManager entityManager,Integer id) {

        return entityManager.createQuery("delete from MdtListAttendeeDetails where id ="+id);
    }

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        // With no where clause, this query selects every MdtListAttendeeDetails row.
        return entityManager.createQuery("from MdtListAttendeeDetails");
    }
    @Override
    public void deletebyId(Integer id) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            Query query = getListQuery(entityManager,id);
            // The affected-row count is discarded, so an id that matches nothing completes without
            // error.
            query.executeUpdate();
            tx.commit();
        }
        catch (HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }
        finally
        {
            // Bulk deletes bypass the persistence context, and clearing drops any in-memory copies
            // of rows that were just removed.
            entityManager.clear();
        }
    }
}
