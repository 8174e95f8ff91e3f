/*
 * Hands out JPA entity managers for four named persistence units. Each factory is created on the
 * first request for its unit and then reused. Every call returns a new EntityManager, which the
 * caller must close. shutdown closes only the factories that were created.
 */
package com.ralvovio.webapp;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Persistence;

public class JPAUtil {
	
	/**
	 * The getters pass the same unit names as string literals, so renaming a unit means changing
	 * both places.
	 */
	private static final String PERSISTENCE_UNIT_NAME = "PERSISTENCE";
	private static final String PAS_PERSISTENCE_UNIT_NAME = "PASPERSISTENCE";
	private static final String PATHOLOGY_PERSISTENCE_UNIT_NAME = "PATHOLOGYPERSISTENCE";
	private static final String REPORTING_EXPORT_PERSISTENCE_UNIT_NAME = "REPORTINGEXPORTPERSISTENCE";
	private static volatile EntityManagerFactory factory;
	private static volatile EntityManagerFactory factoryPas;
	private static volatile EntityManagerFactory factoryPathology;
	private static volatile EntityManagerFactory factoryReportingExport;
	
	/**
	 * Building a factory reads the unit's configuration and is costly, so it happens once per
	 * unit. A unit name missing from the configuration makes Persistence throw here.
	 * Only the creation takes the class lock; a factory once set is never cleared, so the
	 * unlocked re-read before createEntityManager is safe.
	 */
	public static EntityManager getEntityManager() {
		if(factory == null) {
			synchronized(JPAUtil.class) {
				if(factory == null)
					factory = Persistence.createEntityManagerFactory("PERSISTENCE");
			}
		}
		return factory.createEntityManager();
	}
	
	public static EntityManager getPASEntityManager() {
		if(factoryPas == null) {
			synchronized(JPAUtil.class) {
				if(factoryPas == null)
					factoryPas = Persistence.createEntityManagerFactory("PASPERSISTENCE");
			}
		}
		return factoryPas.createEntityManager();
	}
	
	public static EntityManager getPathologyEntityManager() {
		if(factoryPathology == null) {
			synchronized(JPAUtil.class) {
				if(factoryPathology == null)
					factoryPathology = Persistence.createEntityManagerFactory("PATHOLOGYPERSISTENCE");
			}
		}
		return factoryPathology.createEntityManager();
	}
	
	public static EntityManager getReportingExportEntityManager() {
		if(factoryReportingExport == null) {
			synchronized(JPAUtil.class) {
				if(factoryReportingExport == null)
					factoryReportingExport = Persistence.createEntityManagerFactory("REPORTINGEXPORTPERSISTENCE");
			}
		}
		return factoryReportingExport.createEntityManager();
	}
	
	/**
	 * Factories that were never requested are still null and are skipped.
	 */
	public static synchronized void shutdown() {
		if (factory != null) {
			factory.close();
		}
		if (factoryPas != null) {
			factoryPas.close();
		}
		if (factoryPathology != null) {
			factoryPathology.close();
		}
		if (factoryReportingExport != null) {
			factoryReportingExport.close();
		}
	}

}
