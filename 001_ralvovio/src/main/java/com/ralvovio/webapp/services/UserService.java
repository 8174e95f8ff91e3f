/*
 * Declares user lookup and maintenance. Users are found by username, email, id, guid, hospital or
 * matching substring, and can be saved and merged. It lists active, central-hub, AD and EMDT
 * users, in some cases as UserDto. It also builds id-to-name, id-to-username, id-to-email and
 * hospital-to-users maps.
 */
package com.ralvovio.webapp.services;

import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.WebApp;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public interface UserService {
    /**
     * Takes any number of usernames as varargs.
     */
    public List<User> findByUsernames(final String ... usernames);

    public List<User> findByEmailAddress(final String emailAddress);
    
    public User loadUserById(final Integer id);

    public void saveOrUpdate(final User user);

    /**
     * Checks whether the given logon would be a duplicate for a new user.
     */
    public boolean isNewUserDuplicate(final String logon);

    public List<User> getAllActiveUsers();

    public List<User> getUsersByIdAndMatchString(final Set<Integer> userIds, final String criteriaStr);

    public List<User> list();

    public void merge(final User updatedUser);

    public List<User> findUsersByUsernameSubString(final String usernameSubString);

    public String findHospitalByReferrerName(final String referrerName);

    public List<User> findUsersByHospitalId(final Integer hospitalId);
    
    public List<User> getAllCentralHubUsers();

    public List<User> getAllADUsers();

    public List<User> getAllEMDTUsers();

    /**
     * Maps String keys from LDAP users to Integer hospital ids.
     */
    public Map<String, Integer> getLdapUserHospitalMap();

    public List<UserDto> getAllActiveUsersDto();

    public List<UserDto> getADUsersDto();

    public List<UserDto> getEmdtUsersDto();

    public List<User> listUsersById(final List<Integer> ids);

    /**
     * Resets the user and hospital held in the WebApp session.
     */
    public void resetUserAndHospitalFromSession(final WebApp session);

    public User loadUserByGuid(final String guid);

    public Map<Integer, String> getUserIdNameMap();
    
    public Map<Integer, String> getUserIdUsernameMap();

    public Map<Integer, String> getUserIdEmailMap();

    public Map<String, String> getUserNameNameMap();

    public Map<Integer, List<Integer>> getUsersByHospitalIdMap();

    User getUserByUsername(String username);

    /**
     * Checks a password against rules supplied in the given Properties.
     */
    public boolean passwordIsCompliant(String password, Properties props);
}
