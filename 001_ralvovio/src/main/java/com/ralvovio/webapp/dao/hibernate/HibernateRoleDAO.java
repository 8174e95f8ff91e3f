/*
 * Stores Role records: saves a whole list in one transaction, lists the enabled or disabled roles
 * and finds a role by its value, each call on its own EntityManager from JPAUtil. An unknown role
 * name gives null.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.security.Role;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.RoleDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("roleDao")
public class HibernateRoleDAO extends HibernateDAO<Role> implements RoleDAO {

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from Role r order by r.value");
    }

    @Override
    protected Class getTypeClass() {
        return Role.class;
    }

    /**
     * New roles are inserted and known ones updated; a failure rolls back the whole list.
     */
    @Override
    public void save(final List<Role> roles) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        try {
            tx.begin();
            for (Role role : roles) {
                if (role.getId() == null) {
                    entityManager.persist(role);
                } else {
                    entityManager.merge(role);
                }
            }
            tx.commit();
        } catch (RuntimeException e) {
            if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        } finally {
            entityManager.close();
        }
    }

    @Override
    public List<Role> listEnabled(final boolean enable) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        try {
            return entityManager.createQuery("from Role r where r.enabled = :enabled order by r.value", Role.class)
                    .setParameter("enabled", enable).getResultList();
        } finally {
            entityManager.close();
        }
    }

    @Override
    public Role getRoleByRoleName(String roleName) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        try {
            List<Role> roles = entityManager.createQuery("from Role r where r.value = :value", Role.class)
                    .setParameter("value", roleName).getResultList();
            return roles.isEmpty() ? null : roles.get(0);
        } finally {
            entityManager.close();
        }
    }
}
