/*
 * Servlet context listener that CustomDispatcherServlet registers after the Spring context loader.
 * At start-up it loads the shared WebApp settings (webapp.properties) and publishes the licence
 * properties read by the licence service as WebApp.accessProperties, so modules and screens see
 * the licence before the first login page is shown. It also starts the imaging status socket
 * server (ImageStatusUpdateServerSocket) and publishes the hospitals list (application attribute
 * hospitalsList) that the login page offers. The licence check itself stays with
 * LicenceServiceImpl and WebAppFilter. On shutdown it closes the imaging status server socket and
 * the JPA entity manager factories.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.exception.LicenceException;
import com.ralvovio.webapp.services.LicenceService;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAppInitialiser implements ServletContextListener {

	private static final Logger log = LoggerFactory.getLogger(WebAppInitialiser.class);

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		log.info("Initialising web application " + sce.getServletContext().getContextPath());
		log.info("Loaded " + WebApp.properties.size() + " settings from webapp.properties");
		// Imaging status updates from BBRad arrive on their own socket server.
		ImageStatusUpdateServerSocket.main(new String[0]);
		// The hospitals that the login page offers for a directory login (currentUserSelectedHospital);
		// HospitalsController renews this list when hospitals change.
		HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");
		if (hospitalsService != null) {
			sce.getServletContext().setAttribute("hospitalsList", hospitalsService.getAllHospitals());
		}

		LicenceService licenceService = (LicenceService) SpringApplicationContext.getBean("licenceService");
		if (licenceService == null) {
			log.error("No licence service available");
			return;
		}
		try {
			licenceService.initialiseAccessProperties();
		} catch (LicenceException | RuntimeException e) {
			// The licence check of each request (WebAppFilter) still applies; start-up goes on.
			log.error("Unable to read the licence: " + e.getMessage(), e);
		}
		Properties licenceProperties = licenceService.getAccessProperties();
		if (licenceProperties != null) {
			WebApp.accessProperties = licenceProperties;
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		log.info("Shutting down web application " + sce.getServletContext().getContextPath());
		ImageStatusUpdateServerSocket.close();
		JPAUtil.shutdown();
	}
}
