/*
 * PASData data access contract: a search by hospital number, a clinics-feed listing, and an
 * initialise method that takes the query to run.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.PASData;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface PASDataDAO extends DataAccessObject<PASData>{

	List<PASData> findPASData(String hospitalNumber);
	
	void initialise(String queryToRun);
	
	List<PASData> findPatientsInClinicsFeed();
}
