/*
 * Static Hibernate helpers. The current Session is the thread's own, unwrapped from a new JPAUtil
 * entity manager when the thread has none or its one was closed, and raw JDBC access, the server
 * URL and eviction all go through it. closeSession closes it (WebAppFilter does after each
 * request), which gives its connection back. createSessionFactory stores the factory that
 * closeAll later closes, so it must run first.
 */
package com.ralvovio.webapp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistry;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.internal.SessionImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateSession {
	private static SessionFactory sessionFactory;
	private static final Logger log = LoggerFactory.getLogger(HibernateSession.class);

	/**
	 * The per-thread session that currentSession hands out and closeSession closes and clears.
	 */
	private static final ThreadLocal<Session> threadLocal = new ThreadLocal<Session>();

	public static Session currentSession() {
		Session session = threadLocal.get();
		if (session == null || !session.isOpen()) {
			session = JPAUtil.getEntityManager().unwrap(Session.class);
			threadLocal.set(session);
		}
		return session;
	}

	/**
	 * Evicts each element on its own, so an object that fails to evict is printed and the rest are
	 * still evicted.
	 */
	public static void evict(Collection persistentCollection) {
		if (persistentCollection == null)
			return;
		Session s = threadLocal.get();
		if (s == null)
			s = currentSession();
		if (s != null)
			for (Object object : persistentCollection)
				try {
					s.evict(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
		else
			log.error("hibernate session is null");
	}

	public static void evict(Object persistentObject) {
		if (persistentObject == null)
			return;
		Session s = threadLocal.get();
		if (s == null)
			s = currentSession();
		if (s != null)
			try {
				s.evict(persistentObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			log.error("hibernate session is null");
	}

	// The session is being finished with
	public static void closeSession() throws HibernateException {
		Session s = threadLocal.get();
		log.debug("Closing Hibernate Session");
		// The thread-local is cleared before close, so the thread drops its reference even if
		// close throws.
		threadLocal.set(null);
		if (s != null) {
			s.close();
		}
	}

	public static void closeAll() {
		sessionFactory.close();
	}

	// Returns the JDBC url of the current connection
	public static String getServerUrl() {
		String serverUrl = null;
		try {
			// Returns null when the metadata lookup throws.
			serverUrl = getConnection().getMetaData().getURL();
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return serverUrl;
	}

	// Get the JDBC connection from hibernate.
	public static Connection getConnection() {
		// The cast to SessionImpl reaches the physical JDBC connection behind the session's
		// coordinator. Statements run on it share the connection the current session uses.
		SessionImpl sessionImpl = (SessionImpl) currentSession();
		Connection con = sessionImpl.getJdbcCoordinator().getLogicalConnection().getPhysicalConnection();
		return con;
	}

	public static SessionFactory createSessionFactory(Configuration configuration) {
		// The service registry is built from the configuration's own properties. The resulting
		// factory is kept in the static field for closeAll and also returned.
		StandardServiceRegistry ssr = new StandardServiceRegistryBuilder()
				.applySettings(configuration.getProperties())
				.build();
		sessionFactory = configuration.buildSessionFactory(ssr);
		return sessionFactory;
	}
}
