/*
 * Declares how a user's hospital link is found, either as the bare hospital id or as the full
 * UserHospital entity, both keyed by user id.
 */
package com.ralvovio.referrals.dao;

import com.ralvovio.entities.UserHospital;
import com.ralvovio.util.DataAccessObject;

public interface UserHospitalDAO extends DataAccessObject<UserHospital> {

	/**
	 * 
	 * Description: Method to return the User hospital id based on the userId. 
	 *
	 * @param userId
	 */
	public Integer findHospitalIdOfUser(Integer userId);
	
	/**
	 * 
	 * Description: Method to load User hospital based on the user id. 
	 * 
	 * @param userId
	 */
	public UserHospital loadUserHospital(Integer userId);
	
}
