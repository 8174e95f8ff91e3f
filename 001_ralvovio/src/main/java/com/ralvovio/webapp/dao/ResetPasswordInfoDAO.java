/*
 * Declares storage for ResetPasswordInfo records with the same shape as the login request DAO: a
 * save that returns an Integer, then lookup and deletion by token string.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.ResetPasswordInfo;
import com.ralvovio.util.DataAccessObject;

public interface ResetPasswordInfoDAO extends DataAccessObject<ResetPasswordInfo> {

	/**
	 * 
	 * @param info
	 * @return
	 */
	public Integer saveResetPasswordInfo(ResetPasswordInfo info);
	/**
	 * Get {@link ResetPasswordInfo} details by the token
	 * 
	 * @param token
	 * @return
	 */
	public ResetPasswordInfo getResetPasswordInfoByToken(String token);

	
	/**
	 * Delete {@link ResetPasswordInfo} details by the token
	 * 
	 * @param token
	 */
	public void deleteResetPasswordInfoByToken(String token);
}
