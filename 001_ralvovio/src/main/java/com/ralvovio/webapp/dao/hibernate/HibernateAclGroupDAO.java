/*
 * Looks up and deletes ACL groups, roles and principals through JPA. Each query method takes an
 * EntityManager from JPAUtil and runs its work in a local transaction. On HibernateException it
 * rolls back and rethrows, and a finally block clears the persistence context, so any entity
 * handed back is detached. Single-row lookups turn a missing row into null but rethrow when more
 * than one row matches. Role and group deletion empties each member collection first and removes
 * one id per transaction.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;
import com.ralvovio.entities.security.AclRole;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.AclGroupDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;

import java.util.List;

import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Registered as the Spring repository bean "aclGroupDao"; getListQuery and getTypeClass at the end
 * are the overrides HibernateDAO declares.
 */
@Repository("aclGroupDao")
public class HibernateAclGroupDAO extends HibernateDAO<AclGroup> implements AclGroupDAO {

    /**
     * The left join fetch loads the members in the same query, so the collection is already filled
     * when clear detaches the group; an unknown name gives null.
     */
    @Override
    public AclGroup load(String groupname) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager.createQuery("from AclGroup g left join fetch g.members where g.name = :name");
        q.setParameter("name", groupname);
        AclGroup grp = null;
        try {
            tx.begin();
            grp = (AclGroup)q.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) tx.rollback();
        }
        catch (NonUniqueResultException nure) {
            if (tx.isActive()) tx.rollback();
            throw nure;
        }
        catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            // Runs on success and failure alike, so the EntityManager from JPAUtil is always left
            // with no managed entities.
            entityManager.clear();
        }
        return grp;
    }

    /**
     * Obtains an AclGroup from the database using the group name.
     */
    @Override
	public AclGroup findGroup(String name) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query query = entityManager.createQuery("from AclGroup as grp where grp.name = :name");
        query.setParameter("name",name);
        AclGroup grp = null;
        try {
            tx.begin();
            grp = (AclGroup)query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) tx.rollback();
        }
        catch (NonUniqueResultException nure) {
            if (tx.isActive()) tx.rollback();
            throw nure;
        }
        catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            entityManager.clear();
        }
        return grp;
    }

    /**
     * Same pattern as findGroup, applied to AclRole by name; null when absent, rethrow when the
     * name is not unique.
     */
    @Override
    public AclRole findRole(String name) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query query = entityManager.createQuery("from AclRole as role where role.name = :name");
        query.setParameter("name",name);
        AclRole role = null;
        try {
            tx.begin();
            role = (AclRole)query.getSingleResult();
            tx.commit();
        } catch (NoResultException nre) {
            if (tx.isActive()) tx.rollback();
        }
        catch (NonUniqueResultException nure) {
            if (tx.isActive()) tx.rollback();
            throw nure;
        }
        catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            entityManager.clear();
        }
        return role;
    }

	/**
	 * Deletes a list of users.
	 *
	 * @param ids a list of PK identifiers of users to delete
	 * @throws org.hibernate.HibernateException on error
	 */
    @Override
	public void deleteUsers(Integer[] ids) {
		// An empty array returns before any transaction is opened or an empty IN list is bound.
		if (ids.length == 0) return;

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // A bulk JPQL delete runs as a single statement against AclPrincipal, bypassing the
        // persistence context and entity-level cascades.
        Query query = entityManager.createQuery("delete AclPrincipal where id in (:ids)");
        query.setParameter("ids",ids);

        try {
            tx.begin();
            query.executeUpdate();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            entityManager.clear();
        }
	}

	/**
	 * Deletes a list of roles.
	 *
	 * @param ids a list of PK identifiers of roles to delete
	 * @throws org.hibernate.HibernateException on error
	 */
    @Override
	public void deleteRoles(Integer[] ids) {
		if (ids.length == 0) return;

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        // Each id gets its own transaction, so a failure on a later id leaves the earlier roles
        // already deleted.
        for (Integer id : ids) {
            AclRole role = entityManager.find(AclRole.class, id);
            // The members collection is emptied on the managed role before removal, so the role is
            // removed with no members attached.
            role.getMembers().clear();

            try {
                tx.begin();
                // remove rejects detached instances, so merge supplies a managed copy when
                // contains reports the role is not managed.
                entityManager.remove(entityManager.contains(role) ? role : entityManager.merge(role));
                tx.commit();
            } catch (HibernateException he) {
                if (tx.isActive()) tx.rollback();
                throw he;
            }
            finally {
                // Clearing after every id means the next find reads the row afresh instead of from
                // the context.
                entityManager.clear();
            }
        }

	}

	/**
	 * Deletes a list of groups.
	 *
	 * @param ids a list of PK identifiers of groups to delete
	 * @throws org.hibernate.HibernateException on error
	 */
    @Override
	public void deleteGroups(Integer[] ids) {
		if (ids.length == 0) return;

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();

        for (Integer id : ids) {
            // Same per-id sequence as deleteRoles: find, empty members, remove in its own
            // transaction, then clear.
            AclGroup group = entityManager.find(AclGroup.class, id);
            group.getMembers().clear();

            try {
                tx.begin();
                entityManager.remove(entityManager.contains(group) ? group : entityManager.merge(group));
                tx.commit();
            } catch (HibernateException he) {
                if (tx.isActive()) tx.rollback();
                throw he;
            }
            finally {
                entityManager.clear();
            }
        }
	}

	/**
	 * Get a list of groups.
	 *
	 * @return A list of groups
	 * @throws org.hibernate.HibernateException on error
	 */
    @Override
	@SuppressWarnings("unchecked")
	public List<AclGroup> getGroups() throws HibernateException {

        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Sorted by group name, ascending.
        Query query = entityManager.createQuery("from AclGroup group order by group.name asc");

        List<AclGroup> list;

        try {
            tx.begin();
            list = query.getResultList();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            entityManager.clear();
        }
        return list;
	}

	/**
	 * Get a list of groups for a user.
	 *
	 * @return A list of groups that a user belongs to
	 * @throws org.hibernate.HibernateException on error
	 */
    @Override
	@SuppressWarnings("unchecked")
	public List<AclGroup> getGroups(User u) throws HibernateException {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        // Joins each group to its members and keeps groups where a member equals the user's
        // username string, so members are compared as plain values.
        Query query = entityManager.createQuery("select grp from AclGroup as grp left outer join grp.members as username where username = :name order by username asc");
        query.setParameter("name",u.getUsername());
        List<AclGroup> list;
        try {
            tx.begin();
            list = query.getResultList();
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        }
        finally {
            entityManager.clear();
        }
        return list;
	}


    /**
     * Returns null when no row of that class has the id, since EntityManager.find does so; a found
     * object comes back detached.
     */
    @Override
    public Object find(Class clazz, Integer id) {
        EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Object o;
        try {
            tx.begin();
            o = entityManager.find(clazz, id);
            tx.commit();
        } catch (HibernateException he) {
            if (tx.isActive()) tx.rollback();
            throw he;
        } finally {
            entityManager.clear();
        }
        return o;
    }

    @Override
    protected Query getListQuery(EntityManager entityManager) {
        return entityManager.createQuery("from AclGroup");
    }

    @Override
    protected Class getTypeClass() {
        return AclGroup.class;
    }

}
