/*
 * Reads EmdtProperties key/value rows, either all at once as a map or one at a time by key. Each
 * read runs in its own transaction on the EntityManager from JPAUtil, rolls back if a failure
 * leaves it active, and clears the context afterwards, so any entity returned is detached.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.EmdtProperties;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.PropertiesDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

@Repository("propertiesDao")
public class HibernatePropertiesDAO extends HibernateDAO<EmdtProperties> implements PropertiesDAO {

    @Override
    protected Class getTypeClass() {
        return EmdtProperties.class;
    }

    @Override
    protected Query getListQuery(final EntityManager entityManager) {
        // Overrides the listing query with an unfiltered, unordered select of every property row.
        return entityManager.createQuery("from EmdtProperties");
    }

    /**
     * Retrieves all properties and returns them as a map.
     *
     * @return a map of property name to property value
     */
    @Override
    public Map<String, String> getAllProperties() {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Map<String, String> resultsMap = new HashMap<String, String>();
        try {
            tx.begin();
            // The select new map form builds one Map per row, keyed by the aliases propertyName
            // and propertyValue that the loop below reads back.
            Query query = entityManager.createQuery("select new map(p.key as propertyName, p.value as propertyValue) from EmdtProperties p");
            List<Map> results = query.getResultList();
            // Rows go into a HashMap, so if two rows share a key the later one wins, and the order
            // of the returned map is not defined.
            for (Map o : results) {
                resultsMap.put((String) o.get("propertyName"), (String) o.get("propertyValue"));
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

        return resultsMap;
    }

    @Override
    public EmdtProperties getEmdtProperties(String key) {
        EmdtProperties emdtProperties;
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            Query query = entityManager.createQuery("select p from EmdtProperties p where p.key=:key");
            query.setParameter("key", key);
            // getSingleResult throws NoResultException when no row has this key and
            // NonUniqueResultException when several do.
            emdtProperties = (EmdtProperties) query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) {
                tx.rollback();
            }
            // A missing key gives null instead of an exception; several matches or a Hibernate
            // failure are rethrown after the rollback.
            return null;
        } catch (NonUniqueResultException | HibernateException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.clear();
        }
        return emdtProperties;
    }    
}
