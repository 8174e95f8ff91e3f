/*
 * Declares user queries on top of the generic DataAccessObject for User. They cover lookups by
 * usernames, username substrings, email, id, guid, hospital and role, and listings of active,
 * central hub, AD and EMDT users. Some results come as UserDto objects, raw Object arrays, or maps
 * keyed by user name or user id rather than as User entities.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.emdt.dto.UserDto;
import com.ralvovio.entities.User;
import com.ralvovio.util.DataAccessObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface DAO for managing {@link User User entities}.
 */
public interface UserDAO extends DataAccessObject<User> {

    /**
     * Find a list of entities with usernames coming from the usernames array.
     *
     * @param usernames
     * @return List<User>
     */
    List<User> findByUsernames(String... usernames);

    /**
     * Return a list of Users from the user table
     *
     * @return List<User>
     */
    List<User> getAllActiveUsers();

    /**
     * Find the user using a substring of username
     * @param searchString
     * @return
     */
    List<User> findByUsernameSubstring(String searchString);


    /**
     * Get the details of the users
     *
     */
    public List<Object[]> getUserDetails();


    /**
     * Provided a subset of userIds and a match substring,
     * search for users in that set that match the substring
     * @param userIds
     * @param match
     * @return
     */
    public List<User> getUsersByIdAndMatchString(final Set<Integer> userIds, final String match);


    /**
     * Returns only the email address String for the given user name, not the User.
     */
    public String findEmailAddressByUserName(final String name);

    /**
     * Get all the users of a given hospital id.
     *
     * @param hospitalId
     */
    public List<User> findUsersByHospitalId(final Integer hospitalId);

    /**
     * Get the hospital name of the provided referrer name.
     * @param referrerName
     * @return
     */
    public String findHospitalByReferrerName(final String referrerName);

    /**
     * Returns a list of all central hub users
     * @return
     */
    public List<User> getAllCentralHubUsers();

    /**
     * Returns a list of all users matching the username substring
     * @param usernameSubString
     * @return
     */
    public List<User> findUsersByUsernameSubString(final String usernameSubString);

    /**
     * Returns a list of all users with the given email address
     * @param emailAddress
     * @return
     */
    public List<User> findByEmailAddress(String emailAddress);

    /**
     * Takes no filter and returns User entities; getADUsersDto returns UserDto objects instead.
     */
    public List<User> getAllADUsers();

    /**
     * Like getAllADUsers, it takes no filter and returns User entities rather than UserDto
     * objects.
     */
    public List<User> getAllEMDTUsers();

    /**
     * Get the mapping of user name against user hospital id
     * @return the mapping
     */
    public Map<String, Integer> getLdapUserHospitalMap();

    /**
     * This method is used to get the list of all active users
     * @return
     */
    public List<UserDto> getAllActiveUsersDto();

    /**
     * This method is used to find all EMDT Users
     * @return the list
     */
    public List<UserDto> getEmdtUsersDto();


    /**
     * This method is used to find all AD Users
     * @return the list
     */
    public List<UserDto> getADUsersDto();

    /**
     * Return a list of users provided  their ids
     *
     * @param id
     * @return List<User>
     */
    public List<User> listUsersById(List<Integer> id);


    /**
     * Returns user ids, not User entities, for the given role type string.
     */
    public List<Integer> listUsersByRole(String roleType);
    /**
     * Loads a single User by its guid string.
     */
    public User loadUserByGuid(final String guid);


    /**
     * Map from Integer user id to user name, computed with respect to the given user.
     */
    public Map<Integer, String> getSeniorStaffsUserIdUserNameMap(final User user);
    /**
     * List form that takes the same User argument as the map method above and returns User
     * entities.
     */
    public List<User> getSeniorStaffsList(final User user);


}
