/*
 * Guards pages for sessions without a logged-in WebApp. A session holding a webapp attribute
 * passes straight through, ignorable paths pass too, and everything else is redirected to the
 * configured login page. Before that check, it publishes the login domains and the AD
 * authentication setting to the session.
 */
package com.ralvovio.webapp;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCheckFilter extends IgnorableUriFilter {
	/**
	 * The login page. Read from the webapp properties.
	 */
	private static String loginPage;

	
	private static final Logger log = LoggerFactory.getLogger(SessionCheckFilter.class);


	@Override
	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// Determine if user is already logged in.
		HttpSession session = ((HttpServletRequest) request).getSession();
		// getSession creates a session when none exists, so anonymous requests also get one
		// holding the attributes set below.
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		if (webapp != null) {
			log.debug("User already logged in.");
			chain.doFilter(request, response);
			return;
		}

		//provide the user domains to UI
		session.setAttribute("domains", WebApp.getDomains());
		session.setAttribute("ADAuthentication", WebApp.getADAuthentication().toLowerCase());
		
		log.debug("Active Directory Authentication is :" + WebApp.getADAuthentication());

		// Determine if the page requested requires a valid user
		log.debug("User not logged in. Checking page access");
		String requestedPath = ((HttpServletRequest) request).getRequestURI();
		if (isIgnorable(requestedPath)) {
			log.debug("Url doesn't require login.");
			chain.doFilter(request, response);
			return;
		}

		log
				.debug("Page '" + requestedPath + "' requires login. Redirectin to "
						+ loginPage);
		((HttpServletResponse) response)
				.sendRedirect(loginPage);
	}


	/**
	 * Initialize valid ignorable pages
	 * 
	 * @see jakarta.servlet.Filter#init(jakarta.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		super.init(config);
		loginPage = WebApp.properties.getProperty(getPropertyKey()
				+ "loginUrl");
		// The login page is registered as ignorable so that the redirect target itself is let
		// through rather than redirected again.
		addIgnorable(loginPage);

	}

}
