/*
 * Wraps each non-static request. It logs the request with its user and a running counter, then
 * checks the licence. An expired licence redirects the request to the application root. Otherwise
 * the rest of the chain runs and the thread's Hibernate and list sessions are closed. With the
 * timer property on, it also logs how long the request took.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.exception.LicenceException;
import com.ralvovio.webapp.services.LicenceService;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAppFilter implements Filter {
	
    private static final Logger log = LoggerFactory.getLogger(WebAppFilter.class);

	/**
	 * Set in init from webapp.filters.<simple class name>.timer.enabled; only the exact value true
	 * enables it.
	 */
	private static boolean timerEnabled;
	private final AtomicLong counter = new AtomicLong();
	private LicenceService licenceService;

	@Override
	public void destroy() {
		log.info("Destroying WebAppFilter");
	}



    /* (non-Javadoc)
     * @see jakarta.servlet.Filter#doFilter(jakarta.servlet.ServletRequest, jakarta.servlet.ServletResponse, jakarta.servlet.FilterChain)
     */
	@Override
    public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		
	    //ignore css,js etc. only process html,jsp,json files
	    HttpServletRequest httpRequest = (HttpServletRequest) request;
	    String uri = httpRequest.getRequestURI().substring(1);
	    // The pattern is matched against the end of the path only: no dot is needed before the
	    // suffix, and the query string is not part of the URI. Matching requests skip logging, the
	    // licence check and cleanup.
	    if(uri.matches(".*(css|jpg|png|gif|js|ico|map|svg|customer_logo|mp3|ogg|manifest.json)$")){
	        if (chain != null) {
	            chain.doFilter(request, response);
	        }
	        return;
	    }
	    long start = System.currentTimeMillis();
		log.debug("********************************* START REQUEST ******************************");	    
		// licence check
		licenceService = (LicenceService) SpringApplicationContext.getBean("licenceService");
		
        HttpSession session = httpRequest.getSession();
        EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
        String currentUser = "";
        if (emdt != null && emdt.getCurrentUser() != null) {
            currentUser = emdt.getCurrentUser().getUsername();
            session.setAttribute("User", emdt.getCurrentUser());
        }
		
        // the session id is logged as a hash only
        log.info("[method "+httpRequest.getMethod()+" : uri "+httpRequest.getRequestURI()+(httpRequest.getQueryString() == null ? "" : "?"+httpRequest.getQueryString())+"]" + 
                "[user: "+currentUser+"][session: "+Integer.toHexString(session.getId().hashCode())+"][counter: "+counter.incrementAndGet()+"]");             
                
		int expiresInDays = getExpiresIn();	
		String url = httpRequest.getRequestURL().toString();
		String[] uriArray = uri.split("/");
		// For request URI /app/page.jsp, uri is app/page.jsp. Removing it from the full URL leaves
		// the scheme, host and port with a trailing slash, and appending app/ gives the
		// application root.
		String loginurl = url.replace(uri, "") + uriArray[0] + "/";
		
		// Zero or fewer days left counts as expired, but the root itself is still served. On the
		// redirect path, the sessions are not closed here.
		if (expiresInDays <= 0 && !url.equals(loginurl)) { // goto login page
			HttpServletResponse res = (HttpServletResponse) response;
			res.sendRedirect(loginurl);
		} else {		
		
			try {
				if (chain != null) {
					chain.doFilter(request, response);
				}
			} finally {
		        log.debug("Cleaning up services");
		        HibernateSession.closeSession();
		        ListSession.close();
			}
		}
      
		
		if (timerEnabled) {
			long end = System.currentTimeMillis();
			String name = ((HttpServletRequest) request).getRequestURI();			
			String message = "Timer: (" + name + ")="
					+ (end - start) + " ms.  Counter: " + counter.get();
			
			// Requests taking over one second are logged as warnings. The counter shown may
			// include requests that other threads counted in the meantime.
			if (end - start > 1000) {
				log.warn(message);
			} else {
				log.info(message);
			}
		}
	}

	@Override
    public void init(FilterConfig config) {
	    log.debug("Init WebAppFilter");
		timerEnabled = "true".equals(WebApp.properties.getProperty("webapp.filters."
				+ this.getClass().getSimpleName()
				+ ".timer.enabled"));

	}

	/**
	 * Returns 0, which doFilter treats as expired, when the service is missing or throws
	 * LicenceException.
	 */
	private int getExpiresIn() {
		int expiresIn = 0;
		if (licenceService != null) {
			try {
				expiresIn = licenceService.getDaysUntilLicenceExpiry();
			} catch (LicenceException e) {
				log.warn("LicenceException = " + e);
			}
		} else {
			log.warn("licenceService is null");
		}
		return expiresIn;
	}

}
