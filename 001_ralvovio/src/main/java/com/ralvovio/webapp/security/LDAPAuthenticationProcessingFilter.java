/*
 * Authenticates login-form submissions either against Active Directory, using a properties file
 * chosen by the j_mode request parameter, or against the local user store when LDAP is off or the
 * mode is "local". attemptAuthentication rebuilds the authentication manager's provider list on
 * each request while holding a lock, loads the mode's LDAP settings into a field and a request
 * attribute, and then delegates to the parent filter. successfulAuthentication maps the user's
 * directory groups to application roles through numbered ldap.groupN/ldap.roleN pairs, and it
 * rejects an LDAP user who gains no role. unsuccessfulAuthentication sets the mode cookie,
 * rewrites bad-credential messages into user-facing text and publishes a failure event.
 */
package com.ralvovio.webapp.security;

import com.ralvovio.emdt.dao.AuditLogDao;
import com.ralvovio.entities.User;
import com.ralvovio.util.CookieUtil;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.MessagesUtil;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.CommunicationException;
import org.springframework.ldap.core.support.BaseLdapPathContextSource;
import org.springframework.security.authentication.AnonymousAuthenticationProvider;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.authentication.RememberMeAuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.ad.ActiveDirectoryLdapAuthenticationProvider;
import org.springframework.security.ldap.userdetails.InetOrgPersonContextMapper;
import org.springframework.security.ldap.userdetails.LdapUserDetails;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Expects its authentication manager to be a ProviderManager, because attemptAuthentication casts
 * it and clears and refills its provider list.
 */
public class LDAPAuthenticationProcessingFilter extends
		UsernamePasswordAuthenticationFilter {

	private static final Logger log = LoggerFactory
			.getLogger(LDAPAuthenticationProcessingFilter.class);

	/**
	 * Request parameter that selects the login mode: "local" forces DAO authentication, and any
	 * other value names the classpath file /<value>.properties.
	 */
	private static final String SECURITY_FORM_MODE_KEY = "j_mode";
	/**
	 * Request attribute that carries the current request's LDAP settings from
	 * attemptAuthentication to successfulAuthentication; the class-name prefix keeps it apart from
	 * other attributes.
	 */
	private static final String LDAP_CONFIG_ATTRIBUTE = LDAPAuthenticationProcessingFilter.class
			.getName() + ".ldapConfig";
	/**
	 * Replaced on each LDAP-mode attempt, and read by createInitialContextFactory and
	 * getActiveDirectoryLdapAuthenticationProvider during that same locked attempt.
	 */
	private FileWatchProperties fwp = null; // Selected config params

	private String defaultTargetUrl;
	/**
	 * Used to find the user by name so a login failure can be audited; if no setter supplied it,
	 * it is fetched from the context as bean "userDao".
	 */
	private com.ralvovio.webapp.dao.UserDAO userDao;
	private com.ralvovio.emdt.dao.AuditLogDao auditLogDao;

	/**
	 * Set from ldap.authentication.use.upn by getActiveDirectoryLdapAuthenticationProvider; when
	 * it is true, createInitialContextFactory binds with user@domain.
	 */
	private boolean useUserPrincipalName = false;

	public LDAPAuthenticationProcessingFilter() {
	}

	@Override
	public Authentication attemptAuthentication(
			HttpServletRequest request, HttpServletResponse response)
			throws AuthenticationException {

		// Load Spring context via util class
		WebApplicationContext context = WebApplicationContextUtils
				.getRequiredWebApplicationContext(request.getSession()
						.getServletContext());

		// the provider list and LDAP settings are shared by all requests
		synchronized (this) {
		// The cast fails unless the configured manager is a ProviderManager, and the code clears
		// and refills the list that getProviders returns.
		ProviderManager providerManager = (ProviderManager) getAuthenticationManager();

		List<AuthenticationProvider> providers = providerManager.getProviders();
		// Start from an empty provider list
		providers.clear();

		// Fall back to the context if the DAOs were not injected
		if (userDao == null) {
			userDao = (UserDAO) context.getBean("userDao");
		}
		if (auditLogDao == null) {
			auditLogDao = (AuditLogDao) context.getBean("auditLogDao");
		}

		boolean ldapAuthIsEnabled = false;
		// Only the word true, in any letter case, turns LDAP on; a missing property or any other
		// value leaves the DAO branch.
		String ldapAuthIsEnabledSetting = WebApp.properties
				.getProperty("ldap.authentication.service.isActivated");
		if ("true".equalsIgnoreCase(ldapAuthIsEnabledSetting)) {
			ldapAuthIsEnabled = true;
		}

		// maybe the user has requested that DAO authentication
		// be used
		boolean userHasChosenDaoAuth = false;
		if ("local".equals(request.getParameter(SECURITY_FORM_MODE_KEY))) {
			userHasChosenDaoAuth = true;
		}

		if (ldapAuthIsEnabled && !userHasChosenDaoAuth) {
			logger.debug(
					"LDAP authentication is enabled.");

			// if we are here then the user has indicated that they
			// want to authenticate against LDAP
			String modeKey = request.getParameter(SECURITY_FORM_MODE_KEY);
			// Trimmed only when non-empty, so a missing mode stays null and produces the file name
			// /null.properties.
			if (StringUtils.isNotEmpty(modeKey)) {
				modeKey = modeKey.trim();
			}
			String propertyFileName = "/" + modeKey + ".properties";
			fwp = null;

			try {
				// A mode containing a slash, a backslash or .. is not looked up, so url stays null
				// and only a warning is logged. Example: mode corp loads /corp.properties, while
				// ../corp is refused.
				final java.net.URL url = isPlainResourceName(modeKey)
						? this.getClass().getResource(propertyFileName)
						: null;
				if (url != null) {
					URI propsUrl = url.toURI();
					File propsFile = new File(propsUrl.getPath());
					fwp = new FileWatchProperties(new NullCheckProperties(
							new ReferentialProperties(new Properties())));
					fwp.load(propsFile);
				} else {
					logger.warn("Not able to locate file: " + propertyFileName);
				}
			} catch (URISyntaxException uriExc) {
				logger.warn("Not able to locate file: " + propertyFileName);
			} catch (IOException ioe) {
				// maybe the property file has not been supplied for this hospital
				logger.warn("Not able to load file: " + propertyFileName);
			}

			// When no file was found or loading failed, no LDAP provider is added; ProviderManager
			// then has no provider for the username-password token and throws, which lands in the
			// catch below.
			if (fwp != null) {
				// Kept on the request because another request's LDAP attempt can overwrite the fwp
				// field before successfulAuthentication runs for this one.
				request.setAttribute(LDAP_CONFIG_ATTRIBUTE, fwp);
				logger.debug("LDAP: createInitialContextFactory()...");
				// Throws BadCredentialsException when the username, password or
				// currentUserSelectedHospital is blank; this happens outside the try below, so the
				// exception leaves this method directly.
				createInitialContextFactory(request);

				ActiveDirectoryLdapAuthenticationProvider activeDirectoryLdapAuthenticationProvider = getActiveDirectoryLdapAuthenticationProvider();
				providers.add(activeDirectoryLdapAuthenticationProvider);
			}
		} else {
			logger.debug("Adding DAO Auth provider...");
			// getBean throws if the context has no bean named daoAuthenticationProvider.
			DaoAuthenticationProvider daoAuthenticationProvider = (DaoAuthenticationProvider) context
					.getBean("daoAuthenticationProvider");
			providers.add(daoAuthenticationProvider);
		}

		// Look up these beans explicitly from the context
		AnonymousAuthenticationProvider anonymousAuthenticationProvider = (AnonymousAuthenticationProvider) context
				.getBean("anonymousAuthenticationProvider");
		RememberMeAuthenticationProvider rememberMeAuthenticationProvider = (RememberMeAuthenticationProvider) context
				.getBean("rememberMeAuthenticationProvider");

		// These are added after the LDAP or DAO provider, so ProviderManager, which tries
		// providers in list order, consults the primary provider first.
		providers.add(anonymousAuthenticationProvider);
		providers.add(rememberMeAuthenticationProvider);

		// Keeps the password inside the returned Authentication instead of letting the manager
		// clear it after a successful login.
		providerManager.setEraseCredentialsAfterAuthentication(false);
		setAuthenticationManager(providerManager);

		logger.info("Attempting authentication...");
		// assume it is going to succeed, if is throws no
		// exception we are good
		Authentication auth = null;

		try {
			long startTime = System.currentTimeMillis();
			// The parent reads the username and password, then calls the provider list built
			// above; a provider failure arrives as an AuthenticationException.
			auth = super.attemptAuthentication(request, response);
			long endTime = System.currentTimeMillis();
			log.info("Authentication took " + (endTime-startTime) + "ms");
		} catch (AuthenticationException e) {
			AuthenticationException authenticationExc = e;

			log.error(authenticationExc.getMessage(), authenticationExc);

			try {
				// see if we can identify the user so we can
				// record the login failure in the audit log
				if (StringUtils.isNotEmpty(obtainUsername(request))) {
					// Only the first user found is logged, and an unknown name records nothing.
					List<User> userList = userDao.findByUsernames(obtainUsername(request));
					if (userList != null && !userList.isEmpty()) {
						auditLogDao.logLoginFailure(userList.get(0));
					}
				}

				// if we are in LOCAL mode we need to convert the exception
				// that the UsernamePasswordAuthenticationFilter raises when
				// user cannot be found to one that calls them out as not authorised
				if ("local".equals(request.getParameter(SECURITY_FORM_MODE_KEY))
						&& authenticationExc.getMessage().equals("Bad credentials")) {

					authenticationExc = new BadCredentialsException(
							MessagesUtil.getMessage("ldap.security.user.notauthorized",
									obtainUsername(request)));
				}

				// getting the exception here means we are unsuccesful
				unsuccessfulAuthentication(request, response, authenticationExc);

			} catch (IOException | ServletException | CommunicationException ce) {
				// Failures while writing the failure response are only logged; auth stays null and
				// is returned.
				log.warn("Problem connecting to LDAP server", ce);
			}
		} catch (CommunicationException ce) {
			// A connection failure skips this class's unsuccessfulAuthentication override and goes
			// straight to the parent with a fixed service error, so no mode cookie is set and no
			// message is rewritten.
			log.warn("Problem connecting to LDAP server", ce);
			try {
				super.unsuccessfulAuthentication(request, response, new AuthenticationServiceException(
				"System error: Unable to connect to Active Directory"));
			} catch (IOException | ServletException ex) {
				log.error(ex.getMessage(), ex);
			}
		}

		// Null after any handled failure; the parent filter treats a null result as an
		// already-handled response and does not run the success path.
		return auth;
		}
	}

	/**
	 * Returns true for null, so a missing mode still reaches getResource. Example: corp passes,
	 * while sub/corp and a..b fail.
	 */
	private static boolean isPlainResourceName(String name) {
		return name == null
				|| (name.indexOf('/') < 0 && name.indexOf('\\') < 0
						&& !name.contains(".."));
	}

	protected ActiveDirectoryLdapAuthenticationProvider getActiveDirectoryLdapAuthenticationProvider() {
		logger.debug("Adding ActiveDirectoryLdapAuthenticationProvider...");
		// Both values come from the mode's properties file, so fwp must already be loaded when
		// this runs.
		String activeDirectoryDomainName = fwp
				.getProperty("ldap.server.security.domain");
		String ldapUrlOfDomainController = fwp
				.getProperty("ldap.server.connectionurl");

		// Defaults to false when the key is absent, and Boolean.parseBoolean also yields false for
		// any text other than true in some letter case.
		String ldapConfigPreferUserPrincipalName = fwp.getProperty(
				"ldap.authentication.use.upn", "false");
		if (StringUtils.isNotEmpty(ldapConfigPreferUserPrincipalName)) {
			useUserPrincipalName = Boolean.parseBoolean(ldapConfigPreferUserPrincipalName);
			// UPN mode needs the domain to build user@domain, so a missing domain stops the login
			// with a setup error before any provider is built.
			if (useUserPrincipalName && StringUtils.isEmpty(activeDirectoryDomainName)) {
				log.error("Config error: ldap.authentication.use.upn is true, but ldap.server.security.domain is missing or empty");
				throw new AuthenticationServiceException("Setup error: error in LDAP configuration");
			}
		}

		ActiveDirectoryLdapAuthenticationProvider activeDirectoryLdapAuthenticationProvider = new ActiveDirectoryLdapAuthenticationProvider(
				activeDirectoryDomainName, ldapUrlOfDomainController);

		// InetOrgPersonContextMapper produces a principal that implements LdapUserDetails, which
		// successfulAuthentication casts so it can read the group authorities.
		activeDirectoryLdapAuthenticationProvider
				.setUserDetailsContextMapper(new InetOrgPersonContextMapper());

		// without the UPN, search by sAMAccountName instead
		if (!useUserPrincipalName) {
			// {1} is replaced by the username as typed, whereas the provider's default filter
			// matches the full user@domain principal.
			activeDirectoryLdapAuthenticationProvider
					.setSearchFilter("(&(objectClass=user)(sAMAccountName={1}))");
		}
		return activeDirectoryLdapAuthenticationProvider;
	}

	/**
	 * Checks the username, password and currentUserSelectedHospital, each with its own message
	 * key, then builds a context source for the configured URL that binds with the entered
	 * credentials.
	 */
	private BaseLdapPathContextSource createInitialContextFactory(
			HttpServletRequest request) throws BadCredentialsException {
		log.debug("START:: createInitialContextFactory of LDAPAuthenticationProcessingFilter.class");

		// connection url for active directory
		String connectionUrl = fwp.getProperty("ldap.server.connectionurl");
		log.debug("LDAP connection URL is '" + connectionUrl + "'");
		// deal with the fact that this url might have spaces in it
		String nspConnectionUrl = connectionUrl.replaceAll(" ", "%20");
		log.debug("LDAP connection URL - with spaces escaped -  is '"
				+ nspConnectionUrl + "'");
		String username = obtainUsername(request);
		String password = obtainPassword(request);
		log.debug("username is " + username);
		// Whitespace counts as empty here, so a username of three spaces fails the same way as a
		// missing one.
		if (username == null || username.trim().isEmpty()) {
			throw new BadCredentialsException(
					MessagesUtil
							.getMessage("ldap.security.username.cannot.empty"));
		}
		if (password == null || password.trim().isEmpty()) {
			throw new BadCredentialsException(
					MessagesUtil
							.getMessage("ldap.security.password.cannot.empty"));
		}
		String currentUserSelectedHospital = request
				.getParameter("currentUserSelectedHospital");
		// The missing-hospital message is the only bad-credential text that
		// unsuccessfulAuthentication shows unchanged instead of the generic message.
		if (StringUtils.isEmpty(currentUserSelectedHospital)) {
			throw new BadCredentialsException(
					MessagesUtil
							.getMessage("ldap.security.hospital.cannot.empty"));
		}
		DefaultSpringSecurityContextSource source = new DefaultSpringSecurityContextSource(
				nspConnectionUrl);

		// When the UserPrincipalName is used (see "useUserPrincipalName"),
		// the security domain is appended to the username
		String userDistinguishedName = username;
		if (useUserPrincipalName) {
			String securityDomain = fwp.getProperty("ldap.server.security.domain");
			if (StringUtils.isEmpty(securityDomain)) {
				throw new AuthenticationServiceException(
						"Setup error: LDAP is not properly configured");
			}
			userDistinguishedName = username + '@' + securityDomain;
		}
		log.debug("userDn : " + userDistinguishedName);

		source.setUserDn(userDistinguishedName);
		source.setPassword(password);

		Map<String, Object> extraEnvVars = new HashMap<String, Object>();
		// Tells JNDI to follow directory referrals instead of failing on them.
		extraEnvVars.put("java.naming.referral", "follow");
		source.setBaseEnvironmentProperties(extraEnvVars);
		// Called after all the setters, so the source is initialised with the final user, password
		// and environment.
		source.afterPropertiesSet();

		log.debug("END:: createInitialContextFactory of LDAPAuthenticationProcessingFilter.class");

		return source;
	}

	/**
	 * Runs after the parent accepted the credentials, but can still reject an LDAP user who maps
	 * to no role by turning the result into a failure response.
	 */
	@Override
	protected void successfulAuthentication(HttpServletRequest request,
			HttpServletResponse response, FilterChain chain,
			Authentication authResult) throws IOException, ServletException {
		log.debug("START:: successfulAuthentication of LDAPAuthenticationProcessingFilter.class");

		// Store the user's login mode and hospital choice as cookies
		log.debug("update cookies for login preferences");
		String modeKey = request.getParameter(SECURITY_FORM_MODE_KEY);
		// Written before authorisation is decided, so the mode and hospital cookies are set even
		// when the user is then rejected.
		CookieUtil.setCookie(response, "modeKey", modeKey);

		String currentUserSelectedHospital = request
				.getParameter("currentUserSelectedHospital");
		if (StringUtils.isEmpty(currentUserSelectedHospital)) {
			// set to blank for consistency
			currentUserSelectedHospital = "";
		}
		log.debug("Set hospital choice cookie to: "
				+ currentUserSelectedHospital);
		CookieUtil.setCookie(response, "previousLoginHospital",
				currentUserSelectedHospital);

		request.getSession().setAttribute("currentUserSelectedHospital",
				currentUserSelectedHospital);

		// authentication has succeeded - authorisation is decided below
		boolean isAuthorized = false;

		// set up security context
		LdapUserDetails lud = null;
		// LDAP settings loaded for this request
		FileWatchProperties fwp = (FileWatchProperties) request
				.getAttribute(LDAP_CONFIG_ATTRIBUTE);
		// Set before the role check; on rejection, the parent's failure handling, reached through
		// unsuccessfulAuthentication, clears the context again.
		SecurityContextHolder.getContext().setAuthentication(authResult);

		// lookup the ldap user details from the autentication
		try {
			// A DAO login's principal is not an LdapUserDetails, so the cast fails and lud stays
			// null.
			lud = (LdapUserDetails) authResult.getPrincipal();
		} catch (ClassCastException classCastExc) {
			// if we get here lud will still be null
			log.info(
					"Authentication result is not of type Ldap provider: "
							+ classCastExc);
		}

		// Non-LDAP logins skip role mapping entirely, while an LDAP login with no settings
		// attribute keeps isAuthorized false and is rejected.
		if (lud == null) {
			// not an LDAP authentication - treat the user as authorised
			isAuthorized = true;
		} else if (fwp != null) {
			log.info("Successful LDAP authentication. Checking authorisation / roles assignment...");

			Set<String> emdtRolesToAssign = new HashSet<String>();

			// Reads numbered pairs ldap.group1/ldap.role1, ldap.group2/ldap.role2 and so on,
			// stopping at the first number where either value is empty. Example: with pairs 1 and
			// 2 set and 3 missing, pair 4 is never read even if present.
			int i = 1;
			while (true) {
				String ldapSecurityGroupDistinguishedName = fwp
						.getProperty("ldap.group" + i);
				String emdtRolesListForSecurityGroup = fwp
						.getProperty("ldap.role" + i);

				if (StringUtils.isNotEmpty(ldapSecurityGroupDistinguishedName)
						&& StringUtils.isNotEmpty(emdtRolesListForSecurityGroup)) {

					log.debug("Checking for membership of "
							+ ldapSecurityGroupDistinguishedName);

					// Each directory authority is compared with the group, so a user in several
					// configured groups collects the union of their roles, and the set drops
					// duplicates.
					for (GrantedAuthority ga : lud.getAuthorities()) {
						checkUserIsGroupMember(ga.toString(),
								ldapSecurityGroupDistinguishedName.trim(),
								emdtRolesListForSecurityGroup.trim(),
								emdtRolesToAssign);
					}
					i++;
				} else {
					break;
				}
			}

			log.info("User was granted the eMDT roles: " + emdtRolesToAssign);
			// Pass the user's roles back to the session here
			request.getSession().setAttribute("roles",
					new ArrayList<String>(emdtRolesToAssign));

			// A directory login is accepted only when at least one role was assigned.
			isAuthorized = (!emdtRolesToAssign.isEmpty());

		}

		// now deal with what is potentially the result of all our checks

		if (isAuthorized) {
			log.debug("Successful authorisation");

			SecurityContextHolder.getContext().setAuthentication(authResult);

			// Clear the request as we may have come from logout.form which
			// should NOT cause the Spring framework to redirect back to
			// an unauthorised resource.
			RequestCache requestCache = new HttpSessionRequestCache();
			// Matching is by substring anywhere in the saved URL; any other saved URL stays in
			// place for the parent's redirect.
			SavedRequest savedRequest = requestCache.getRequest(request,
					response);

			if (savedRequest != null) {
				String targetUrl = savedRequest.getRedirectUrl();
				log.debug("Attempt redirect to requested URL " + targetUrl);

				if (request.getContextPath() != null
						&& StringUtils.isNotEmpty(targetUrl)
						&& (targetUrl.contains("logout.form")
								|| targetUrl.contains("accessDenied.jsp") || targetUrl
									.contains("errorPage.jsp"))) {
					log.info("User requested logout.form - removing request");
					requestCache.removeRequest(request, response);
				}


			}

			// Only authorised users reach the parent's success handling, which decides the
			// redirect.
			super.successfulAuthentication(request, response, chain,
					authResult);

		} else {
			log.warn("Unsuccessful authentication");

			// As a BadCredentialsException that is not the missing-hospital message, this is shown
			// to the user as the generic text by unsuccessfulAuthentication.
			AuthenticationException authenticationExc = new BadCredentialsException(
					MessagesUtil.getMessage("ldap.security.user.notauthorized",
							obtainUsername(request)));

			unsuccessfulAuthentication(request, response, authenticationExc);
		}
	}

	/**
	 * Adds the roles configured for the security group to the final roles
	 * list if the group name matches.
	 *
	 * @return true if the user was a member of the group
	 */
	private boolean checkUserIsGroupMember(String activeDirectorySecurityGroupName,
			String ldapSecurityGroupDistinguishedName,
			String emdtRolesForSecurityGroup, Set<String> finalRolesList) {

		boolean wasGroupMember = false;

		// the directory names a group by the value of its name's first part (CN=..., OU=...)
		String groupName = ldapSecurityGroupDistinguishedName
				.substring(ldapSecurityGroupDistinguishedName.indexOf('=') + 1);
		// Matches, ignoring case, either the whole remainder or its start followed by a comma.
		// Example: authority Staff matches Staff,OU=Groups through the prefix "Staff,", but Staf
		// fails because "Staf," differs at the comma.
		if (groupName.equalsIgnoreCase(activeDirectorySecurityGroupName)
				|| groupName.regionMatches(true, 0, activeDirectorySecurityGroupName + ",", 0,
						activeDirectorySecurityGroupName.length() + 1)) {
			StringTokenizer stringTokenizer = new StringTokenizer(
					emdtRolesForSecurityGroup, ",");
			// Roles are comma-separated and each one is trimmed; StringTokenizer skips empty
			// pieces. Example: "admin, user" adds admin and user.
			while (stringTokenizer.hasMoreTokens()) {
				String nextToken = stringTokenizer.nextToken().trim();
				finalRolesList.add(nextToken);
			}
			wasGroupMember = true;
		}
		return wasGroupMember;
	}

	@Override
	protected void unsuccessfulAuthentication(HttpServletRequest request,
			HttpServletResponse response,
			AuthenticationException authenticationException)
			throws IOException, ServletException {

		log.debug("START:: unsuccessfulAuthentication of LDAPAuthenticationProcessingFilter.class");

		// Store the user's login mode as a cookie
		String modeKey = request.getParameter(SECURITY_FORM_MODE_KEY);
		CookieUtil.setCookie(response, "modeKey", modeKey);

		// default to the supplied exception
		AuthenticationException userVisibleAuthenticationException = authenticationException;

		// Only bad-credential failures are rewritten and published; any other exception type goes
		// to the parent unchanged.
		if (authenticationException instanceof BadCredentialsException) {

			// detailed login failure messages are suppressed, except for
			// the missing hospital message

			boolean suppressDetailedAuthenticationFailureMessage = true;

			// get exception message
			String authenticationExceptionMessage = authenticationException
					.getMessage();

			// Every bad-credential message except the missing-hospital one is replaced by the
			// generic text, so the user cannot tell whether the name or the password was wrong.
			if (suppressDetailedAuthenticationFailureMessage
					&& !authenticationExceptionMessage
							.equals(MessagesUtil
									.getMessage("ldap.security.hospital.cannot.empty"))) {
				// don't display the log error message, just generic
				userVisibleAuthenticationException = new BadCredentialsException(
						MessagesUtil.getMessage("error.security.bad.credentials"));
			} else {

				// append the cause's message, if any
				if (authenticationException.getCause() != null) {
					// The cause's message is appended directly so that
					// getTranslatedLdapErrorMessage can search the combined text.
					authenticationExceptionMessage = authenticationExceptionMessage
							+ authenticationException.getCause().getMessage();
				}

				// now convert any LDAP problems into friendly error messages
				// for the user
				authenticationExceptionMessage = getTranslatedLdapErrorMessage(
						authenticationExceptionMessage,
						obtainUsername(request));

				// Create a new exception carrying the translated message
				userVisibleAuthenticationException = new BadCredentialsException(
						authenticationExceptionMessage);
			}

			// Pass it on
			String name = request.getParameter("username");
			String password = request.getParameter("password");

			Authentication auth = new UsernamePasswordAuthenticationToken(name,
					password);

			eventPublisher.publishEvent(new AuthenticationFailureBadCredentialsEvent(
						auth, authenticationException));

			log.warn("Unsuccessful authentication. Exception: " + authenticationException.getMessage(), authenticationException);
			log.debug("Root cause: " + authenticationException.getMessage());
			log.debug("Most specific cause: " + authenticationException.getLocalizedMessage());
			log.debug("Exception: " + authenticationException);
		}

		log.debug("END:: unsuccessfulAuthentication of LDAPAuthenticationProcessingFilter.class");
		// The parent receives the user-visible exception, and its failure handling is what the
		// user sees.
		super.unsuccessfulAuthentication(request, response, userVisibleAuthenticationException);
	}

	/**
	 * Maps a message containing error code 49 plus one of the listed data values to a message key,
	 * and the first matching branch wins; a null message or any other text is returned unchanged.
	 */
	private String getTranslatedLdapErrorMessage(String message,
			String username) {

		// default to not changing the message
		String result = message;

		if (message != null && message.contains("error code 49")
				&& message.contains("data 525")) {
			result = MessagesUtil.getMessage("ldap.security.username.invalid");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 52e")) {
			result = MessagesUtil.getMessage("ldap.security.password.invalid");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 530")) {
			// This branch and the next also pass the username into the message.
			result = MessagesUtil.getMessage(
					"ldap.security.login.time.incorrect", username);
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 531")) {
			result = MessagesUtil.getMessage(
					"ldap.security.login.workstation.incorrect", username);
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 532")) {
			result = MessagesUtil.getMessage("ldap.security.password.expired");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 533")) {
			result = MessagesUtil.getMessage("ldap.security.account.disabled");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 701")) {
			result = MessagesUtil.getMessage("ldap.security.account.expired");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 773")) {
			result = MessagesUtil.getMessage("ldap.security.reset.password");
		} else if (message != null && message.contains("error code 49")
				&& message.contains("data 775")) {
			result = MessagesUtil.getMessage("ldap.security.account.lockedout");
		}

		return result;
	}

	public void setDefaultTargetUrl(String defaultTargetUrl) {
		this.defaultTargetUrl = defaultTargetUrl;
	}

	public void setUserDao(UserDAO userDao) {
		this.userDao = userDao;
	}

	public void setAuditLogDao(AuditLogDao auditLogDao) {
		this.auditLogDao = auditLogDao;
	}

}
