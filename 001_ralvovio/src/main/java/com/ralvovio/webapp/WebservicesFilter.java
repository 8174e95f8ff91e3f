/*
 * Filter for web service requests that reads the CSRF token Spring Security stores under the
 * CsrfToken class name. It then always continues down the chain, never blocking a request and
 * never changing the request or response.
 */
package com.ralvovio.webapp;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.csrf.CsrfToken;

public class WebservicesFilter implements Filter {
	
    private static final Logger log = LoggerFactory.getLogger(WebservicesFilter.class);

	@Override
	public void destroy() {
		log.info("Destroying WebservicesFilter");
	}

	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {		
	    CsrfToken csrf = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
	    
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig arg0) throws ServletException {
	    log.debug("init");
	}
}
