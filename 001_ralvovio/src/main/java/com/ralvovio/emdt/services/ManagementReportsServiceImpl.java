/*
 * Serves the management report by handing each count to the patient, audit-log or user DAO,
 * passing date bounds through unchanged. Only the top-ten report does work of its own: it takes
 * the audit rows, gathers their user ids, loads those users in one DAO call and rebuilds each row
 * around the loaded User.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.dao.UserDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("managementReportsService")
public class ManagementReportsServiceImpl implements ManagementReportsService{

	@Autowired
	private UserDAO userDao;
	@Autowired
	private AuditLogDao auditLogDao;
	@Autowired
	private PatientDAO patientDao;

	@Override
	public User findByUsernames(String username) {

			// Returns the first user the DAO lists for the given username; an empty result
			// makes get(0) throw IndexOutOfBoundsException.
			List<User> users = userDao.findByUsernames(username);
			User user = users.get(0);
		return user;
	}

	@Override
	public Integer getNumberOfPatients() {
		return patientDao.getPatientCount();
	}

	@Override
	public Integer getNumberOfPatientsAddedPreviousMonth(Date firstDate, Date lastDate) {
		return patientDao.getNumberOfPatientsAddedByMonth(firstDate, lastDate);
	}

	@Override
	public Integer getNumberOfReferralsPreviousMonth(Date firstDate, Date lastDate) {
		return patientDao.getNumberOfReferralsAddedByMonth(firstDate, lastDate);
	}

	@Override
	public Integer getNumberOfUserAccounts() {
		List<User> users = userDao.getAllActiveUsers();
		// A null list from the DAO is reported as zero accounts rather than throwing.
		return (users != null) ? users.size() : 0;
	}

	@Override
	public Integer getNumberOfUserLoginsPreviousMonth(Date firstDate, Date lastDate) {
		return auditLogDao.getNumberOfUserLoginsByMonth(firstDate, lastDate);
	}

	@Override
	public List<Object[]> getTopTenActiveLoginAccountsPreviousMonth(Date firstDate, Date lastDate) {
		List<Object[]> finalTop10List = null;
		List<Object[]> top10List = auditLogDao.getTopTenActiveLoginAccountsByMonth(firstDate, lastDate);
		//get the user ids of the most active accounts then load those users
		if ((top10List != null) && (top10List.size() > 0)) {
			// Null or empty audit results skip this block, and the method then returns null rather
			// than an empty list.
			finalTop10List = new ArrayList<Object[]>();
			// A set, so an id that appears in several rows is fetched only once.
			Set<Integer> userIds = new HashSet<Integer>();
			for (Object[] object : top10List) {
				userIds.add((Integer) object[0]);
			}
			Map<Integer, User> userIdMap = getUserByIdMap(userIds);
			for (Object[] object : top10List) {
				// Each output row is [roles, the audit row's second column unchanged, User], kept
				// in the DAO's row order; column zero of each input row must be an Integer user id
				// or the cast fails.
				Object[] newObject = new Object[3];
				User user = userIdMap.get((Integer) object[0]);
				newObject[0] = user.getRoles();
				newObject[1] = object[1];
				newObject[2] = user;
				finalTop10List.add(newObject);
			}
		}
		return finalTop10List;
	}

	private Map<Integer, User> getUserByIdMap(Set<Integer> userIds) {
		// All ids go in one query with a null match string; if two users share an id, the later
		// one overwrites the earlier one in the map.
		List<User> usersList = userDao.getUsersByIdAndMatchString(userIds, null);
		Map<Integer, User> userIdMap = new HashMap<Integer, User>();
		for (User user : usersList) {
			userIdMap.put(user.getId(), user);
		}
		return userIdMap;
	}

}
