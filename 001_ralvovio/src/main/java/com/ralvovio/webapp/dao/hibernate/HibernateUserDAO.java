/*
 * Reads User records, and projections of them, through JPA for the rest of the webapp. Almost
 * every method follows the same steps: it takes an EntityManager from JPAUtil, builds a JPQL or
 * Criteria query, and runs it inside a transaction that it begins and commits. On
 * HibernateException it rolls back and rethrows, and in finally it clears the manager, so the
 * returned entities are detached. Most queries keep only users whose deleted flag is not true, and
 * null counts as not deleted. The three UserDto methods run their query with no transaction and no
 * clear. The class keeps no fields, so calls share no state beyond what JPAUtil hands out.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;
import com.ralvovio.hibernate.HibernateDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.UserDAO;

import jakarta.persistence.EntityGraph;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.NoResultException;
import jakarta.persistence.NonUniqueResultException;
import jakarta.persistence.Query;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Expression;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.springframework.stereotype.Repository;

/**
 * Registered under the bean name "userDao".
 */
@Repository("userDao")
public class HibernateUserDAO extends HibernateDAO<User> implements UserDAO {
	
	/**
	 * HibernateDAO hook that returns every user, deleted ones included, ordered by username
	 * ascending.
	 */
	@Override
	protected Query getListQuery(EntityManager entityManager){
		return entityManager.createQuery("from User user order by user.username asc");
	}

	/**
	 * HibernateDAO hook naming the entity class these queries return.
	 */
	@Override
	protected Class getTypeClass() {
		return User.class;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> findByUsernames(String... usernames) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list = null;
        Query q = entityManager.createQuery("from User u where u.username in (:usernames)");
        // The varargs array is wrapped as a List because the "in (:usernames)" parameter expands a
        // collection.
        q.setParameter("usernames", Arrays.asList(usernames));
        try{
        	tx.begin();
        	list = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	// The rollback is guarded because the failure may come before begin() took effect or
        	// after commit() ended the transaction; calling rollback() on an inactive transaction
        	// would throw and hide e.
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	// Clearing in finally detaches the loaded users even on failure. Later changes to them
        	// are not tracked, and lazy associations not already loaded can no longer be fetched
        	// through this manager.
        	entityManager.clear();
        }
        // The list is never null here, because getResultList either returns a list or throws
        // before this line.
        setNULLToFalse(list);
        return list;
	}
	
	// Normalises the deleted flag of users that are not marked as deleted
	private void setNULLToFalse(List<User> users){		
        // A null list would throw here. Every caller passes the result of getResultList, which is
        // never null.
        for (User user : users) {
			if(!user.isDeleted()){
				user.setDeleted(false);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<User> getAllActiveUsers() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list;
        // The "is null" branch is needed because SQL evaluates "null != true" as unknown, which
        // would otherwise drop users whose deleted column was never set. Ordering by hospital
        // name, then surname and forename, groups users by hospital.
        Query q = entityManager.createQuery("from User u where u.deleted != true or u.deleted is null order by u.hospital.hospitalName asc, u.surname asc, u.forename asc");
        try{
        	tx.begin();
        	list = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        setNULLToFalse(list);
        
		return list;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<UserDto> getAllActiveUsersDto() {
	
		// The constructor expression builds one UserDto per row without loading User entities. The
		// sixth argument joins forename and surname with a space, so "Ann" and "Lee" give "Ann
		// Lee". The inner join on u.hospital leaves out users with no hospital.
		String query = "select new com.ralvovio.emdt.dto.UserDto (u.id, u.username, u.email, u.forename, u.surname, concat(u.forename, ' ', u.surname), u.enabled, u.ldapUser, h.id, h.hospitalName, h.hospitalCode,u.guid) "+
				"from User u join u.hospital h where (u.deleted != true or u.deleted is null) order by u.username asc";
		
		// Runs with no explicit transaction and no clear(); this is the same for the other two
		// UserDto methods.
		EntityManager em = JPAUtil.getEntityManager();
		List<UserDto> result = em.createQuery(query,UserDto.class).getResultList();
        
        
		return result;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<UserDto> getEmdtUsersDto() {
	
		// Same projection as getAllActiveUsersDto, limited to non-LDAP users. A row whose ldapUser
		// is null fails "!= true" in SQL, so it appears neither here nor in getADUsersDto.
		String query = "select new com.ralvovio.emdt.dto.UserDto (u.id, u.username, u.email, u.forename, u.surname, concat(u.forename, ' ', u.surname), u.enabled, u.ldapUser, h.id, h.hospitalName, h.hospitalCode,u.guid) "+
				"from User u join u.hospital h where (u.deleted != true or u.deleted is null) and u.ldapUser != true order by u.username asc";
		
		EntityManager em = JPAUtil.getEntityManager();
		List<UserDto> result = em.createQuery(query,UserDto.class).getResultList();
        
        
		return result;
	}
	
	@Override
	public List<UserDto> getADUsersDto() {
	
		// Keeps only rows where ldapUser is true, since "!= false" is unknown for null. Active
		// users with a null ldapUser are therefore in no DTO list except getAllActiveUsersDto.
		String query = "select new com.ralvovio.emdt.dto.UserDto (u.id, u.username, u.email, u.forename, u.surname, concat(u.forename, ' ', u.surname), u.enabled, u.ldapUser, h.id, h.hospitalName, h.hospitalCode,u.guid) "+
				"from User u join u.hospital h where (u.deleted != true or u.deleted is null) and u.ldapUser != false order by u.username asc";
		
		EntityManager em = JPAUtil.getEntityManager();
		List<UserDto> result = em.createQuery(query,UserDto.class).getResultList();        
        return result;
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<User> getAllCentralHubUsers() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> centralHubUsers;
        // Keeps active users whose hospital has centralHub true. Unlike the other entity lists,
        // the deleted flag is not passed through setNULLToFalse here.
        Query q = entityManager.createQuery("select u from User u where (u.deleted != true  or u.deleted is null)  and u.hospital.centralHub = true");
        try{
        	tx.begin();
        	centralHubUsers = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        
        return centralHubUsers;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> getUsersByIdAndMatchString(Set<Integer> userIds,String criteriaStr) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<User> cq =cb.createQuery(User.class);
        Root<User> root = cq.from(User.class);
        
        List<Predicate> predicates = new ArrayList<Predicate>();
        
        // Only null skips the id condition. An empty set is still passed to in(), and how that
        // behaves is left to the provider.
        if (userIds != null){
        Expression<String> exp = root.get("id");
        Predicate predicate = exp.in(userIds);
        predicates.add(predicate);
        }
        
        // The Criteria form of the same not-deleted check, with null counted as not deleted, that
        // the JPQL queries use.
        predicates.add(cb.or(cb.notEqual(root.get("deleted"), Boolean.TRUE),cb.isNull(root.get("deleted"))));

		if (StringUtils.isNotEmpty(criteriaStr)) {
			// The search text is wrapped in % on both sides and not escaped, so a % or _ typed by
			// the caller also acts as a wildcard.
			predicates.add(cb.or(cb.like(root.<String>get("forename"), "%"+criteriaStr+"%"), 
								cb.like(root.<String>get("surname"), "%"+criteriaStr+"%"), 
								cb.like(root.<String>get("username"), "%"+criteriaStr+"%")));
		}
		
		// Passing several predicates to where() joins them with AND.
		cq.where(predicates.toArray(new Predicate[0]));
        
		 try{
	        	tx.begin();
	        	List<User> list = entityManager.createQuery(cq).getResultList();
	        	tx.commit();
				// Returning inside try still runs the finally block, so the list comes back
				// detached.
				return list;
	        }catch(HibernateException e){
	        	if (tx.isActive()) {
	                tx.rollback();
	            }
	            throw e;
	        }finally{
	        	entityManager.clear();
	        }
	}

	 @Override
	 public List<User> findByUsernameSubstring(String username){
		 EntityManager entityManager = JPAUtil.getEntityManager();
		 EntityTransaction tx = entityManager.getTransaction();
		 
		 CriteriaBuilder cb = entityManager.getCriteriaBuilder();
	     CriteriaQuery<User> cq =cb.createQuery(User.class);
	     Root<User> root = cq.from(User.class);
	        
	     List<Predicate> predicates = new ArrayList<Predicate>();

	     predicates.add(cb.like(root.get("username"), username));
	     predicates.add(cb.or(cb.notEqual(root.get("deleted"), Boolean.TRUE),cb.isNull(root.get("deleted"))));
		
	     cq.where(predicates.toArray(new Predicate[0]));
	        
		 List<User> list;
		 try{
	        	tx.begin();
	        	list = entityManager.createQuery(cq).getResultList();
	        	tx.commit();
	        }catch(HibernateException e){
	        	if (tx.isActive()) {
	                tx.rollback();
	            }
	            throw e;
	        }finally{
	        	entityManager.clear();
	        }
		 // This variant, unlike getUsersByIdAndMatchString and findUsersByUsernameSubString,
		 // passes its results through setNULLToFalse.
		 setNULLToFalse(list);
		 return list;
	 }

	 @SuppressWarnings("unchecked")
	@Override
	 public String findEmailAddressByUserName(String username) {
			EntityManager entityManager = JPAUtil.getEntityManager();
	        EntityTransaction tx = entityManager.getTransaction();
	        String userEmail = null;
	        Query q = entityManager.createQuery("select u.email from User u where (u.deleted != true or u.deleted is null) and u.username = :username");
	        q.setParameter("username", username);
	        try{
	        	tx.begin();
	        	userEmail= (String)q.getSingleResult();
	        	tx.commit();
	        }catch(NoResultException nre){
               if (tx.isActive()) {
	                tx.rollback();
	            }
	        }catch(NonUniqueResultException | HibernateException e){
	        	if (tx.isActive()) {
	                tx.rollback();
	            }
	            throw e;
	        }
	        finally{
	        	entityManager.clear();
	        }
	       
			return userEmail;
		}
	 
	@Override
	public List<User> findUsersByHospitalId(Integer hospitalId) {
	   EntityManager entityManager = JPAUtil.getEntityManager();
       EntityTransaction tx = entityManager.getTransaction();
       List<User> users;
       try{
       tx.begin();
       Query q = entityManager.createQuery("select u from User u where (u.deleted != true or u.deleted is null) and u.hospital.id = :hospitalId order by u.username asc");
       q.setParameter("hospitalId", hospitalId);
       users = q.getResultList();
       tx.commit();
       }catch(HibernateException e){
       	if (tx.isActive()) {
               tx.rollback();
           }
           throw e;
       }
       finally{
       	entityManager.clear();
       }
       return users;
	}

	@Override
	public String findHospitalByReferrerName(String referrerName) {
		List<User> user = findByUsernames(referrerName);	
		// The null check is defensive, since findByUsernames returns an empty list rather than
		// null when nothing matches.
		if (user != null && user.size() != 0) {
			Hospitals hospital = user.get(0).getHospital();
			return (hospital != null) ? hospital.getHospitalName() : null;
		}
		return null;
	}

	@Override
	public List<User> findUsersByUsernameSubString(String userNameSubString) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        
        CriteriaBuilder cb = entityManager.getCriteriaBuilder();
        CriteriaQuery<User> cq =cb.createQuery(User.class);
        Root<User> root = cq.from(User.class);
        
        List<Predicate> predicates = new ArrayList<Predicate>();

        predicates.add(cb.or(cb.notEqual(root.get("deleted"), Boolean.TRUE),cb.isNull(root.get("deleted"))));

		if (StringUtils.isNotEmpty(userNameSubString)) {
			predicates.add(cb.or(cb.like(root.<String>get("forename"), "%"+userNameSubString+"%"), 
								cb.like(root.<String>get("surname"), "%"+userNameSubString+"%"), 
								cb.like(root.<String>get("username"), "%"+userNameSubString+"%")));
		}
		
		cq.where(predicates.toArray(new Predicate[0]));
        
		 try{
	        	tx.begin();
	        	List<User> list = entityManager.createQuery(cq).getResultList();
	        	tx.commit();
	        	return list;
	        }catch(HibernateException e){
	        	if (tx.isActive()) {
	                tx.rollback();
	            }
	            throw e;
	        }finally{
	        	entityManager.clear();
	        }        
	}

	@Override
	public List<User> findByEmailAddress(String email) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list = null;
        Query q = entityManager.createQuery("from User u where u.email in (:email)");
        q.setParameter("email", email);
        try{
        	tx.begin();
        	list = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        setNULLToFalse(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> getAllADUsers() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list;
        // Keeps only users whose ldapUser is exactly true.
        Query q = entityManager.createQuery("from User u where (u.deleted != true or u.deleted is null) and ldapUser = true order by u.username asc");
        try{
        	tx.begin();
        	list = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        setNULLToFalse(list);        
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> getAllEMDTUsers() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list;
        // A null ldapUser fails "!= true", so such users are left out here as well as from
        // getAllADUsers.
        Query q = entityManager.createQuery("from User u where (u.deleted != true or u.deleted is null) and ldapUser!= true order by u.username asc");
        try{
        	tx.begin();
        	list = q.getResultList();
        	tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        setNULLToFalse(list);        
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Integer> getLdapUserHospitalMap() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Object[]> list;
        try{
        tx.begin();
        Query q = entityManager.createQuery("select u.username, u.hospital.id from User u where (u.deleted != true or u.deleted is null) and ldapUser = true order by u.username asc");
        list = q.getResultList();
        tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
        Map<String,Integer> results = new HashMap<String,Integer>();
    	for (Object[] object : list) {
    		results.put((String) object[0], (Integer) object[1]);
		}
		return results;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> getUserDetails() {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Object[]> list;
        try{
        tx.begin();
        Query q = entityManager.createQuery("select u.username, u.prefix , u.forename, u.middlename,u.surname,u.suffix,u.id,h.id, h.hospitalName,u.email from User u  join u.hospital h  where (u.deleted != true or u.deleted is null) order by h.hospitalName asc, u.username asc, u.surname asc, u.forename asc");
        
        list = q.getResultList();
        tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
       
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> listUsersById(List<Integer> userIdList) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<User> list;
        try{
        tx.begin();
        Query q = entityManager.createQuery("from User u where u.id in (:userIdList)");
        q.setParameter("userIdList", userIdList);
        list = q.getResultList();
        tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
       
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Integer> listUsersByRole(String roleName) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        List<Integer> usersIds;
        // The WHERE conditions on role remove the null rows that the left join would add, so only
        // users with an enabled, matching role come back. A role whose enabled is null fails "!=
        // false" and is skipped. An id repeats if several of the user's roles match, because no
        // distinct is applied.
        Query q = entityManager.createQuery("select user.id from User as user left join user.roles role where role.enabled != false and role.value =:roleName");
        q.setParameter("roleName", roleName);
        try{
        tx.begin();
        usersIds = q.getResultList();
        tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
       
		return usersIds;
	}
	
	@Override
	public User loadUserByGuid(String guid) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        User user;
        Query q = entityManager.createQuery("from User u where u.guid =:guid");
        q.setParameter("guid", guid);
        try{
        tx.begin();
        user = (User) q.getSingleResult();
        tx.commit();
        }catch(NoResultException | HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
       
		return user;
	}

	@Override
	public Map<Integer, String> getSeniorStaffsUserIdUserNameMap(final User currentUser) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        Query q = entityManager.createQuery("select new Map(user.id as userId, user.username as username )"
				+ " from User as user left join user.supportingStaffs supportingStaffs"
				+ " where supportingStaffs=:currentUser");
        q.setParameter("currentUser", currentUser);
        List<Map> results = null;
        try{
       	 tx.begin();
       	 results = q.getResultList();
       	 tx.commit();
       }catch(HibernateException e){
       	if (tx.isActive()) {
               tx.rollback();
           }
           throw e;
       }finally{
       	entityManager.clear();
       } 
  	 	Map<Integer, String> seniorStaffsUserIdUserNameMap = new HashMap<>();
        // The null and size checks only skip the loop, so the method returns an empty map, never
        // null.
        if(results!=null && results.size()>0){
         for(Map o :results){
        	 Integer patientId = (Integer) o.get("userId");
 			String guid = (String) o.get("username");
 			seniorStaffsUserIdUserNameMap.put(patientId, guid);
         	}
         }
		return seniorStaffsUserIdUserNameMap;
	}

	@Override
	public List<User> getSeniorStaffsList(final User currentUser) {
		EntityManager entityManager = JPAUtil.getEntityManager();
        EntityTransaction tx = entityManager.getTransaction();
        EntityGraph graph = entityManager.getEntityGraph("graph.userSupportingStaffGraph");
        Query q = entityManager.createQuery("select user"
				+ " from User as user left join fetch user.supportingStaffs supportingStaffs"
				+ " where supportingStaffs=:currentUser");
        q.setParameter("currentUser", currentUser);
        List<User> results = null;
        try{
        	 tx.begin();
        	 // The hint must be set before getResultList runs so the graph shapes what is loaded;
        	 // after clear() it would be too late.
        	 results = q.setHint("javax.persistence.loadgraph", graph).getResultList();
        	 tx.commit();
        }catch(HibernateException e){
        	if (tx.isActive()) {
                tx.rollback();
            }
            throw e;
        }finally{
        	entityManager.clear();
        }
         
        return results;
	}

}
