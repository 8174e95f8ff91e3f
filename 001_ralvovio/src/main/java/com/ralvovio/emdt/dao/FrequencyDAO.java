/*
 * Frequency data access contract that adds a save-or-update, a per-user preferred time lookup and
 * a getUserDetails method that returns an Integer for an id.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Frequency;
import com.ralvovio.util.DataAccessObject;

public interface FrequencyDAO extends DataAccessObject<Frequency> {
	
	public void saveOrUpdateFrequency(Frequency frequency);

	public Frequency getUserPrefTime(Integer userId);

	public Integer getUserDetails(int id);

}
