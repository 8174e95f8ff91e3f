/*
 * A plain holder recording which user locked which item and since when; its public fields are set
 * only by the constructor, which accepts null arguments without checks.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.User;

import java.util.Date;

/**
 * Little class to hold the implementation of a lock
 * 
 *
 */
public class LockData
{
	/**
	 * The user of the lock.
	 */
	public User user;
	
	/**
	 * The locked item.
	 */
	public Object item;
	
	/**
	 * The date of the lock.
	 */
	public Date since;

	/**
	 * Create a new LockData.
	 * 
	 * @param user The user who owns the lock
	 * @param item The item locked
	 * @param since The date the lock was created
	 */	
	public LockData(User user, Object item, Date since)
	{
		this.user = user;
		this.item = item;
		this.since = since;
	}
}
