/*
 * Gives callers a pathology-result lookup backed by a data-access class named in configuration.
 * The constructor reads the properties, loads that class by reflection and keeps one instance of
 * it. Only after all of that succeeds does it set the enabled flag. The lookup method hands the
 * hospital number to that instance when enabled and otherwise returns an empty list. Callers can
 * check isEnabled to see whether construction got that far.
 */
package com.ralvovio.pathologyFeed.util;

import com.ralvovio.entities.feeds.SpirePathology;
import com.ralvovio.pathologyFeed.dao.SpirePathologyDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Consumer class for pathology/SPIRE results
public class SpirePathologyUtil {
	private static final Logger log = LoggerFactory.getLogger(SpirePathologyUtil.class);

	private SpirePathologyDAO dao;
	private boolean enabled;
	
	public SpirePathologyUtil(Properties p) {
		log.debug("SpirePathologyUtil constructor");
		// Starts disabled, so returning early on missing properties leaves the lookup returning
		// empty lists.
		enabled= false;
		if(p == null) {
			log.error("No properties given to configure SpirePathology access");
			return;
		}

		// Parse out 'enabled' flag (defaults to true)
		{
			String setting= p.getProperty("pathologyFeed.enabled", "true");
			try {
				// parseBoolean gives true only for "true" in any letter case, so a value such as
				// "yes" or "1" turns the feed off.
				if(!Boolean.parseBoolean(setting)) {
					log.info("Pathology feed is not enabled.");
					return;
		  		}
			}
			catch(Exception ex) {
				log.warn("Setting for 'pathologyFeed.enabled' cannot be parsed to a boolean: "+setting);
			}
		}

		// Parse out DAO impl
		String daoImpl= p.getProperty("pathologyFeed.dao.impl");
		if(daoImpl == null) {
			log.error("No dao implementation given (key 'pathologyFeed.dao.impl')"); 
			return;
		}

		Class daoClass;
		try {
			log.debug("Looking for SpirePathologyDAO implementation class "+daoImpl);
			// The named class must be on the classpath; a missing class is logged and construction
			// stops.
			daoClass= Class.forName(daoImpl);
		}
		catch(ClassNotFoundException cnfe) {
			log.error("Unable to find SpirePathologyDAO implementation '"+daoImpl+"'", cnfe);
			return;
		}

		try {
			// newInstance needs a no-argument constructor, and the cast needs the class to
			// implement SpirePathologyDAO; either failure lands in the catch below.
			dao= (SpirePathologyDAO) daoClass.newInstance();
		}
		catch(Exception ex) {
			log.error("Unable to instantiate SpirePathologyDAO implementation", ex);
			return;
		}

		enabled= true;
	}

	public List<SpirePathology> findSpirePathologyResultsByHospNumber(String hospitalNumber) {
		// Empty list, so a disabled utility still returns a non-null result.
		List<SpirePathology> results= new ArrayList<SpirePathology>(0);
		if(enabled) {
			log.debug("About to call dao.findSpirePathologyResultsByHospNumber("+hospitalNumber+")");
			// The DAO call is timed in milliseconds for the info log below; results.size() there
			// needs the DAO to return a non-null list.
			long startTime= System.currentTimeMillis();
			results= dao.findSpirePathologyResultsByHospNumber(hospitalNumber);
			long endTime= System.currentTimeMillis();
		
			log.info("Pathology results: "+results.size());
			log.info("Pathology lookup elapsed time: "+(endTime-startTime)+" ms");
		}
		else {
			log.warn("SpirePathology access is not enabled");
		}
	
		return results;
	}

	public boolean isEnabled() {
		return enabled;
	}	
}
