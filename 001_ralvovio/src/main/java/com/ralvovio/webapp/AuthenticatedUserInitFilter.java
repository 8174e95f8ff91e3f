/*
 * Servlet filter that, once per HTTP session, turns the authenticated principal into a WebApp
 * login. It stores that login in the session as "webapp" and stores each of its modules under the
 * module's name. LDAP principals that still carry credentials go through loginActiveDirectory,
 * which copies directory attributes, hospital choice and session roles into the stored user before
 * login. Other UserDetails are logged in directly, or first wrapped as a User. Static-resource
 * requests skip all of this. Every other HTTP request has its JSESSIONID cookie re-sent with safer
 * flags before the chain continues.
 */
package com.ralvovio.webapp;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.ldap.userdetails.InetOrgPerson;

public class AuthenticatedUserInitFilter implements Filter {

	private static final Logger log = LoggerFactory.getLogger(AuthenticatedUserInitFilter.class);

	@Override
	public void destroy() {
		log.info("Destroying AuthenticatedUserInitFilter");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		if (request instanceof HttpServletRequest) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			String uri = httpServletRequest.getRequestURI();
			// The match is on the end of the URI only: "/app/main.js" and "/img/logo.png" go
			// straight down the chain without session setup or cookie handling.
			if (uri.matches(".*(\\.(css|jpg|png|gif|js|ico|map|svg|mp3|ogg)|customer_logo|manifest\\.json)$")) {
				// Skip JS/CSS/images etc.
				if (chain != null) {
					chain.doFilter(request, response);
				}
				return;
			}
			log.debug("Requested for : " + uri);
			HttpSession session = httpServletRequest.getSession();
			// The "webapp" attribute marks a session as initialised, so the block below runs on
			// each request until that attribute is set.
			if (session.getAttribute("webapp") == null) {
				log.info("No webapp in session. Initialising");
				showBrowserProperties(httpServletRequest);
				// Only a UsernamePasswordAuthenticationToken is handled. Any other principal
				// leaves the session uninitialised, so the next request tries again.
				Authentication auth = (Authentication) httpServletRequest.getUserPrincipal();
				if (auth instanceof UsernamePasswordAuthenticationToken) {
					UserDetails ud = (UserDetails) auth.getPrincipal();
					InetOrgPerson lud = null;
					try {
						// When the principal is not an InetOrgPerson, the cast throws and lud
						// stays null, which sends control to the non-LDAP branch below.
						lud = (InetOrgPerson) auth.getPrincipal();
					} catch (ClassCastException classCastExc) {
						log.warn("Authentication result is not of type Ldap provider.");
					}

					WebApp webapp = null;
					// The LDAP path needs the credentials to still be on the token. An LDAP
					// principal whose credentials are null fails both tests and reaches the final
					// else, which clears the authentication.
					if (lud != null && auth.getCredentials() != null) {
						loginActiveDirectory(lud, webapp, session);
						session.setAttribute("isldapUser", true);
					} else if (ud != null && lud == null) {
						// Standard application call
						if (ud instanceof User) {
							log.debug("Found internal authenticated user.");
							webapp = WebApp.login((User) ud);
						} else {
							log.debug("Found authenticated user from external auth provider");
							// Copies the external principal's name, password, account flags and
							// authorities into a local User. The security context is then given a
							// token wrapping that User, so later code sees a User principal.
							User u = new User(ud.getUsername(), ud.getPassword(), ud.isEnabled(), ud.isAccountNonExpired(),
									ud.isCredentialsNonExpired(), ud.isAccountNonLocked(), ud.getAuthorities());

							SecurityContext ctx = SecurityContextHolder.getContext();
							ctx.setAuthentication(new UsernamePasswordAuthenticationToken(u, u.getPassword(), u.getAuthorities()));

							webapp = WebApp.login(u);
						}
						// Each module is put in the session under its module-info name before
						// "webapp" is set, so a session marked initialised always has its modules.
						Iterator<Module> iter = webapp.getModules();
						while (iter.hasNext()) {
							Module m = iter.next();
							session.setAttribute(m.getModuleInfo().getName(), m);
						}
						session.setAttribute("webapp", webapp);
						session.setAttribute("isldapUser", false);
					} else {
						// Reached when an LDAP principal has no credentials, or when the details
						// are null. Clearing the authentication drops the login for this thread's
						// context.
						SecurityContextHolder.getContext().setAuthentication(null);
					}
				}
			}
			// Mark the session cookie HttpOnly, and Secure when served over https
			enforceSecureSessionCookie((HttpServletResponse) response, httpServletRequest, session);
		}
		// Non-HTTP requests reach this point directly, without any session or cookie work.
		chain.doFilter(request, response);
	}

	/**
	 * Re-adds the request's JSESSIONID cookie to the response with HttpOnly set. Secure is also
	 * set when any of four signals shows https: the container's isSecure, the x-forwarded-proto
	 * header, the request scheme, or a server.url property starting with "https". Nothing is sent
	 * when the request has no cookies.
	 */
	private void enforceSecureSessionCookie(HttpServletResponse httpServletResponse, HttpServletRequest httpServletRequest, HttpSession httpSession) {
		Cookie[] allCookies = httpServletRequest.getCookies();
		if (allCookies != null) {

			String protocolHeader = httpServletRequest.getHeader("x-forwarded-proto");
			String scheme = httpServletRequest.getScheme();
			String serverUrl = WebApp.properties.getProperty("server.url", "").toLowerCase();

			boolean isSecure = httpServletRequest.isSecure()
					|| (StringUtils.isNotEmpty(protocolHeader) && protocolHeader.equalsIgnoreCase("https"))
					|| (StringUtils.isNotEmpty(scheme) && scheme.equalsIgnoreCase("https"))
					|| (StringUtils.isNotEmpty(serverUrl) && serverUrl.startsWith("https"));

			String mySessionId = httpSession.getId();
			for (Cookie cookie : allCookies) {
				if (cookie.getName().equals("JSESSIONID")) {
					// Only a cookie whose value equals the current session id, ignoring case, is
					// re-sent, so a leftover JSESSIONID from an older session is skipped. When the
					// id is null, every JSESSIONID cookie is re-sent.
					if (mySessionId != null && !mySessionId.equalsIgnoreCase(cookie.getValue())) {
						log.debug("Skipping stale jsessionid cookie");
					} else {
						cookie.setHttpOnly(true);
						String cookiePath = httpServletRequest.getServletContext().getSessionCookieConfig().getPath();
						if (StringUtils.isEmpty(cookiePath)) {
							cookiePath = StringUtils.defaultIfEmpty(httpServletRequest.getContextPath(), "/");
						}
						cookie.setPath(cookiePath);
						if (isSecure) {
							log.info("setting secure cookie");
							cookie.setSecure(true);
						}
						httpServletResponse.addCookie(cookie);
					}
				}
			}
		}
	}

	/**
	 * Merges LDAP attributes into the stored user with the same username, or into a new User with
	 * an empty password when none is found. It then saves that user, applies role names from the
	 * "roles" session attribute, and logs in only when the user ends up with authorities. Any
	 * exception is logged and swallowed before "webapp" is set, so the session stays uninitialised
	 * and the next request tries again.
	 */
	@SuppressWarnings("unchecked")
	private void loginActiveDirectory(InetOrgPerson principal, WebApp webapp, HttpSession session) {
		// fill in details for local webapp user
		String surname = StringUtils.defaultString(principal.getSn());
		String emailAddress = StringUtils.defaultString(principal.getMail());
		String forename = StringUtils.defaultString(principal.getGivenName());
		String middleName = StringUtils.defaultString(principal.getInitials()); // middle
		String title = StringUtils.defaultString(principal.getTitle());
		User u = new User(principal.getUsername(), "", principal.isEnabled(), principal.isAccountNonExpired(),
				principal.isCredentialsNonExpired(), principal.isAccountNonLocked(), principal.getAuthorities());

		try {
			String username = principal.getUsername();
			UserService userService = (UserService) SpringApplicationContext.getBean("userService");
			HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");

			// Returning here skips the save and the login, so the session keeps no "webapp"
			// attribute.
			if (userService == null || hospitalsService == null) {
				log.error("Null services!");
				return;
			}
			// Retrieve LDAP username from DB
			List<User> users = userService.findByUsernames(username);
			if (users != null && !users.isEmpty()) {
				// When several rows share the username, the first one is used.
				u = users.get(0);
			} else {
				log.warn("First time login? Unable to find LDAP user in db : " + username);
			}

			// Update user info from LDAP
			u.setSurname(surname); // surname
			u.setEmail(emailAddress); // email adress
			u.setForename(forename); // forename
			u.setMiddlename(middleName); // middle name
			u.setPrefix(title); // title (Mr, Miss, Ms etc)
			u.setUsername(username); // username
			u.setLdapUser(true);
			u.setEnforceStrongPassword(false);
			u.setPasswordCanExpire(false);

			// Update user hospital
			String currentUserSelectedHospital = (String) session.getAttribute("currentUserSelectedHospital");
			Hospitals hospital = null;
			// A hospital picked in the session wins over the stored one; for example, "12" loads
			// hospital 12. A non-numeric value makes Integer.parseInt throw, and the catch below
			// abandons the login.
			if (StringUtils.isNotEmpty(currentUserSelectedHospital)) {
				log.info("Updating user hospital ID to " + currentUserSelectedHospital);
				hospital = hospitalsService.getHospitalById(Integer.parseInt(currentUserSelectedHospital));
			} else if (u.getHospital() != null && u.getHospital().getId() != null) {
				log.info("Defaulting to last user hospital ID " + u.getHospital().getId());
				hospital = hospitalsService.getHospitalById(u.getHospital().getId());
			}

			// With neither a selected hospital nor a stored one, this sets the user's hospital to
			// null.
			u.setHospital(hospital);
			userService.saveOrUpdate(u);

			userService.resetUserAndHospitalFromSession(webapp);

			// check user roles
			List<GrantedAuthority> enabledRoles = new ArrayList<GrantedAuthority>(1);
			// The attribute must be an ArrayList of role names. Each name is trimmed, so " ADMIN "
			// becomes "ADMIN". A missing or empty list keeps the authorities that came from the
			// directory or from the stored user.
			ArrayList<String> roleNames = (ArrayList<String>) session.getAttribute("roles");
			if (roleNames != null) {
				for (String role : roleNames) {
					enabledRoles.add(new SimpleGrantedAuthority(role.trim()));
				}

				if (!enabledRoles.isEmpty()) {
					u.setAuthorities(enabledRoles);
				}
			}

			// When there are roles
			if (!u.getAuthorities().isEmpty()) {
				SecurityContext ctx = SecurityContextHolder.getContext();
				ctx.setAuthentication(new UsernamePasswordAuthenticationToken(u, u.getPassword(), u.getAuthorities()));

				webapp = WebApp.login(u);
				Iterator<Module> iter = webapp.getModules();
				while (iter.hasNext()) {
					Module m = iter.next();
					session.setAttribute(m.getModuleInfo().getName(), m);
				}
			}
			session.setAttribute("webapp", webapp);

		} catch (Exception e) {
			log.error("Exception ", e);
		}
	}

	@Override
	public void init(FilterConfig arg0) throws ServletException {
		log.debug("init");

	}

	/**
	 * Writes every request header at debug level, with each name padded to 22 characters so the
	 * values line up.
	 */
	private void showBrowserProperties(HttpServletRequest request) {
		log.debug("Browser request headers: ");
		log.debug("------------------------ ");
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			String value = request.getHeader(key);
			log.debug(String.format("%-22s", key) + " : " + value);
		}
		log.debug("------------------------ ");
	}
}
