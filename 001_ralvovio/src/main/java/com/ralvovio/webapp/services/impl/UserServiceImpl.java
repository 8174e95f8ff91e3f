/*
 * Spring service that wraps UserDAO for user lookups and persistence, and builds maps of display
 * data keyed by user id or username. Most methods pass their call straight to the DAO. The map
 * builders all read the same Object[] rows from getUserDetails and use them by position: 0 is the
 * username, 1 a prefix code, 2 to 4 the name parts passed to Name in order, 5 a suffix code, 6 the
 * user id, 7 the hospital id and 9 the email. Prefix and suffix codes become display text through
 * the "webapp" lists held by ListSession's list manager.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.User;
import com.ralvovio.entities.contact.Name;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.ListSession;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;
import com.ralvovio.webapp.services.UserService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.hibernate.HibernateException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("userService")
public class UserServiceImpl implements UserService {
	
	private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

	@Autowired
	private UserDAO userDao;

	@Override
	public List<User> findByUsernames(String... usernames) {
		log.debug("find user by username");
		return userDao.findByUsernames(usernames);
	}

	@Override
	public List<User> findByEmailAddress(String email) {
		log.debug("find user by email");
		return userDao.findByEmailAddress(email);
	}

	@Override
	public User loadUserById(Integer userId) {
		return userDao.load(userId);
	}

	@Override
	public void saveOrUpdate(User user) {
		// A null id is treated as a new user and saved; any non-null id goes to merge instead.
		if( user.getId() == null ) {
			userDao.save(user);
		} else {
			userDao.merge(user);
		}
	}
	
	/**
	 * Checks whether an active user already has the given username (compared trimmed)
	 * @return true if the username is already taken
	 */
	@Override
	public boolean isNewUserDuplicate(String username) {
		// Scans every active user rather than querying by name. Both sides are trimmed, so " alice
		// " matches "alice", but the comparison is case-sensitive. A null username never matches
		// and returns false.
		boolean duplicate = false;

		List<User> users = userDao.getAllActiveUsers();
		Iterator<User> usersItr = users.iterator();
		while (usersItr.hasNext()) {
			User userObj = usersItr.next();
			if (username != null && userObj != null && userObj.getUsername() != null
					&& username.trim().equals(userObj.getUsername().trim())) {
				duplicate = true;
			}
		}

		return duplicate;
	}
	
	@Override
	public List<User> getAllActiveUsers() {
		return userDao.getAllActiveUsers();
	}
	
	@Override
	public List<User> getUsersByIdAndMatchString(Set<Integer> userIds, String criteriaStr) {
		return userDao.getUsersByIdAndMatchString(userIds, criteriaStr);
	}
	
	@Override
	public List<User> list() {
		return userDao.list();
	}

	@Override
	public void merge(User user) {		
		userDao.merge(user);		
	}

	@Override
	public List<User> findUsersByUsernameSubString(String usernameSubString) {
		return userDao.findByUsernameSubstring(usernameSubString);
	}

	@Override
	public String findHospitalByReferrerName(String referredFrom) {
		return userDao.findHospitalByReferrerName(referredFrom);
	}
	
	@Override
	public List<User> findUsersByHospitalId(Integer hospitalId) {
		return userDao.findUsersByHospitalId(hospitalId);
	}

	@Override
	public List<User> getAllCentralHubUsers() {
		return userDao.getAllCentralHubUsers();
	}

	@Override
	public List<User> getAllADUsers() {
		return userDao.getAllADUsers();
	}

	@Override
	public List<User> getAllEMDTUsers() {
		return userDao.getAllEMDTUsers();
	}

	@Override
	public Map<String, Integer> getLdapUserHospitalMap() {
		return userDao.getLdapUserHospitalMap();
	}

	@Override
	public List<UserDto> getAllActiveUsersDto() {
		return userDao.getAllActiveUsersDto();
	}

	@Override
	public List<UserDto> getADUsersDto() {
		return userDao.getADUsersDto();
	}

	@Override
	public List<UserDto> getEmdtUsersDto() {
		return userDao.getEmdtUsersDto();
	}


	/**
	 * Raw projection rows shared by every map builder below; the positions they index must match
	 * the column order the DAO returns.
	 */
	private List<Object[]>  getUserDetails() {
		return userDao.getUserDetails();
	}

	@Override
	public List<User> listUsersById(List<Integer> userIdList) {
		return userDao.listUsersById(userIdList);
	}
	/**
	 * Clears the cached user and hospital maps held by the web application
	 *
	 * @param webapp
	 */
	@Override
	public void resetUserAndHospitalFromSession(WebApp webapp) {
		// Installs fresh, empty, insertion-ordered maps through WebApp's static setters, replacing
		// all five caches in one call.
		WebApp.setUserMap(new LinkedHashMap<>());
		WebApp.setUserIdMap(new LinkedHashMap<Integer, String>());
		WebApp.setUserIdUsernameMap(new LinkedHashMap<Integer, String>());
		WebApp.setUserIdEmailMap(new LinkedHashMap<Integer, String>());
		WebApp.setUsersByHospitalIdMap(new LinkedHashMap<Integer, List<Integer>>());
	}

	@Override
	public User loadUserByGuid(String guid) {
		return userDao.loadUserByGuid(guid);
	}

	@Override
	public Map<Integer, String> getUserIdNameMap() {
		Map<Integer, String> userIdMap = new LinkedHashMap<>();
		List<Object[]> users = getUserDetails();

		// Looked up once before the loop rather than per row. A code with no matching pair falls
		// back to an empty prefix or suffix.
		NamedList userPrefixnl = ListSession.getListManager().getList("webapp" , "userPrefix");
		NamedList userSuffixnl = ListSession.getListManager().getList("webapp" , "userSuffix");
		for( Object[] user : users ) {
			// getString turns a null or empty code into "" before the lookup, and the same lookup
			// is repeated to read the pair's second element. For example, a prefix code with no
			// list entry gives prefix "".
			String prefix = (userPrefixnl.getPair(getString(user[1]))!=null?userPrefixnl.getPair(getString(user[1])).getSecond():"");
			String suffix = (userSuffixnl.getPair(getString(user[5]))!=null?userSuffixnl.getPair(getString(user[5])).getSecond():"");
			Name name = new Name(prefix,getString(user[2]),getString(user[3]),getString(user[4]),suffix);

			// LinkedHashMap keeps the DAO row order, and a repeated id keeps the last row's full
			// name.
			userIdMap.put((Integer) user[6], name.getFullname());
		}
		return userIdMap;
	}

	@Override
	public Map<Integer, String> getUserIdUsernameMap() {
		Map<Integer, String> userIdUsernameMap = new LinkedHashMap<>();
		List<Object[]> users = getUserDetails();
		for( Object[] user : users ) {
			userIdUsernameMap.put((Integer) user[6], (String) user[0]);
		}
		return userIdUsernameMap;
	}

	@Override
	public Map<String, String> getUserNameNameMap() throws HibernateException {
		Map<String, String> userMap = new LinkedHashMap<>();
		List<Object[]> users = getUserDetails();

		NamedList userPrefixnl = ListSession.getListManager().getList("webapp" , "userPrefix");
		NamedList userSuffixnl = ListSession.getListManager().getList("webapp" , "userSuffix");
		for( Object[] user : users ) {
			String prefix = (userPrefixnl.getPair(getString(user[1]))!=null?userPrefixnl.getPair(getString(user[1])).getSecond():"");
			String suffix = (userSuffixnl.getPair(getString(user[5]))!=null?userSuffixnl.getPair(getString(user[5])).getSecond():"");
			Name name = new Name(prefix,getString(user[2]),getString(user[3]),getString(user[4]),suffix);

			// Keyed by username (column 0) instead of id; otherwise the name is built exactly as
			// in getUserIdNameMap.
			userMap.put((String) user[0], name.getFullname());
		}
		// "Any" is added after every user, so it comes last in iteration order. It would replace
		// the entry of a user whose username is "Any".
		userMap.put("Any","Any");
		return userMap;
	}

	@Override
	public Map<Integer, String> getUserIdEmailMap() {
		Map<Integer, String> userIdEmailMap = new LinkedHashMap<>();
		if(userIdEmailMap.isEmpty()) {
			List<Object[]> users = getUserDetails();
			for (Object[] user : users) {
				// Column 9 holds the email. A null email is stored as a null value, which
				// LinkedHashMap permits.
				userIdEmailMap.put((Integer) user[6], (String) user[9]);
			}
		}
		return userIdEmailMap;
	}

	@Override
	public Map<Integer, List<Integer>> getUsersByHospitalIdMap() {
		Map<Integer, List<Integer>> usersByHospitalIdMap = new LinkedHashMap<>();
		if(usersByHospitalIdMap.isEmpty()) {
			List<Object[]> usersDetails = getUserDetails();
			for (Object[] object : usersDetails) {
				// First pass creates one list per distinct hospital id; a repeated id simply
				// replaces an empty list with another empty one.
				usersByHospitalIdMap.put((Integer) object[7], new ArrayList<Integer>());
			}
			for (Object[] object : usersDetails) {
				// Second pass appends each user id to its hospital's list, which the first pass
				// guarantees exists. For example, rows (user 5, hospital 1) and (user 7, hospital
				// 1) give {1=[5, 7]}.
				usersByHospitalIdMap.get((Integer) object[7]).add((Integer) object[6]);
			}
		}
		return usersByHospitalIdMap;
	}

	/**
	 * Returns the object's text only when it is non-null and non-empty, otherwise "", so Name
	 * never receives null.
	 */
	private String getString(Object obj){
		if (obj != null && StringUtils.isNotEmpty(obj.toString())){
			return obj.toString();
		}
		return "";
	}

	/**
	 * Finds a user by their username - given that a valid username string was supplied
	 * @return the user or null
	 */
	@Override
	public User getUserByUsername(String username) {
		// A null or empty username skips the lookup and returns null. When several users match,
		// only the first in DAO order is returned.
		User user = null;

		if (StringUtils.isNotEmpty(username)) {
			List<User> users = findByUsernames(username);
			if (users != null && users.size() > 0) {
				user = users.get(0);
			} else {
				log.warn("Unable to find user " + username);
			}
		}

		return user;
	}

	/*
		Checks if the password is compliant with requirements defined by 'properties'
		1.	Must be at least the minimum length ('password.minimum.length', 0 by default)
		2.	Must include numeric digits					\ optional, but off by default
		3.	Must include upper-case characters			/
		4.	Must include non-alpha-numeric characters / such as punctuation
	 */
	@Override
	public boolean passwordIsCompliant(String password, Properties properties) {
		// A null password fails before any property is read.
		if(password == null)
			return false;

		// A non-numeric value makes parseInt throw NumberFormatException, and a negative one is
		// clamped to 0. Boolean.parseBoolean is true only for "true" in any case.
		int passwordMinimumLength = Integer.parseInt(properties.getProperty("password.minimum.length", "0"));
		if(passwordMinimumLength < 0)
			passwordMinimumLength = 0;
		boolean passwordIncludeNumeric = Boolean.parseBoolean(properties.getProperty("password.include.numeric", "false"));
		boolean passwordIncludeUpperCase = Boolean.parseBoolean(properties.getProperty("password.include.uppercase", "false"));
		boolean passwordIncludeNonAlphaNumeric = Boolean.parseBoolean(properties.getProperty("password.include.non-alpha", "false"));

		if(password.length() < passwordMinimumLength)
			return false;

		if(passwordIncludeNumeric) {
			// matches() must cover the whole string, so the (.*) on either side turns the class
			// into a "contains at least one" test. For example, with numeric required, "abcdefg1"
			// passes and "abcdefgh" fails.
			String regularExpression = "(.*)[0-9]+(.*)";
			if (!password.matches(regularExpression))
				return false;
		}

		if(passwordIncludeUpperCase) {
			String regularExpression = "(.*)[A-Z]+(.*)";
			if (!password.matches(regularExpression))
				return false;
		}

		if(passwordIncludeNonAlphaNumeric) {
			// Only the listed punctuation counts. A space, '+' or '=' does not satisfy this rule.
			String regularExpression = "(.*)[!,@#$%^&*?_~\\-().|<>]+(.*)";			// contains, punctuation etc..
			if (!password.matches(regularExpression))
				return false;
		}

		return true;	// all checks passed at this point
	}	// passwordIsCompliant
}
