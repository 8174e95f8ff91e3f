/*
 * DAO contract for ServiceTransactionInfo records, adding a lookup by session token.
 */
package com.ralvovio.webservices.dao;

import com.ralvovio.entities.ServiceTransactionInfo;
import com.ralvovio.util.DataAccessObject;

public interface ServiceTransactionInfoDAO extends DataAccessObject<ServiceTransactionInfo> {
	public ServiceTransactionInfo findByToken(String key);
}
