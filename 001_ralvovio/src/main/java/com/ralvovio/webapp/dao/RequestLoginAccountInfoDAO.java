/*
 * Declares storage for RequestLoginAccountInfo records keyed by a token string. Save returns an
 * Integer, and both lookup and deletion go by the token.
 */
package com.ralvovio.webapp.dao;

import com.ralvovio.entities.RequestLoginAccountInfo;
import com.ralvovio.util.DataAccessObject;

/**
 * The generic operations come from DataAccessObject; only the token-based ones are declared here.
 */
public interface RequestLoginAccountInfoDAO extends DataAccessObject<RequestLoginAccountInfo> {

	/**
	 * 
	 * @param info
	 * @return
	 */
	public Integer saveRequestLoginAccountInfo(RequestLoginAccountInfo info);
	/**
	 * Get {@link RequestLoginAccountInfo} details by the token
	 * 
	 * @param token
	 * @return
	 */
	public RequestLoginAccountInfo getRequestLoginAccountInfoByToken(String token);

	
	/**
	 * Delete {@link RequestLoginAccountInfo} details by the token
	 * 
	 * @param token
	 */
	public void deleteRequestLoginAccountInfoByToken(String token);
}
