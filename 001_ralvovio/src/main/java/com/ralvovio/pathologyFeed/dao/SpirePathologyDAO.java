/*
 * Adds a hospital-number lookup for pathology results to the generic DataAccessObject contract for
 * SpirePathology.
 */
package com.ralvovio.pathologyFeed.dao;

import com.ralvovio.entities.feeds.SpirePathology;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface SpirePathologyDAO extends DataAccessObject<SpirePathology> {
	
	List<SpirePathology> findSpirePathologyResultsByHospNumber(String hospitalNumber);

}
