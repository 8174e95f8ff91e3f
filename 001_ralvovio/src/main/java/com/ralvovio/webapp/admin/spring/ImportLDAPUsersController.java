/*
 * Lists directory users for an admin and then imports the ones the admin selects, across two GET
 * requests that share the session attribute "ldapUserList". A listing request reads
 * comma-separated domain names from the application properties and loads a per-domain properties
 * file from the classpath. For each numbered group entry in that file it runs a subtree LDAP
 * search and turns each result into a User, with roles from checkUserIsGroupMember and fields from
 * loginLdap. An import request with importLdapUsers=true matches the posted userIds against that
 * stored list and persists the matches, so a listing must come first in the same session.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.User;
import com.ralvovio.util.ArrayUtils;
import com.ralvovio.util.FileWatchProperties;
import com.ralvovio.util.NullCheckProperties;
import com.ralvovio.util.ReferentialProperties;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ImportLDAPUsersController  {
	private static final Logger log = LoggerFactory.getLogger(ImportLDAPUsersController.class);

	/**
	 * Looks up existing users by username and persists imported ones.
	 */
	@Autowired
	private UserService userService;

	/**
	 * Supplies the central hub hospital assigned to every listed user.
	 */
	@Autowired
	private HospitalsService hospitalsService;

	/**
	 * Handles both phases at one URL and always returns the same view, whichever branch ran.
	 */
	@RequestMapping(value = "/admin/importldapUsers.form", method = RequestMethod.GET)
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {
		// Expects a WebApp in the session; only holders of ROLE_ADMIN get past the check below.
		final WebApp webapp = (WebApp) request.getSession().getAttribute("webapp");
		if (!webapp.isAnyRoleGranted("ROLE_ADMIN")) {
			throw new AccessDeniedException("Privilege violation");
		}
		HttpSession session = request.getSession();
		
		// The import branch runs only when the parameter is exactly "true"; any other value, or
		// none, runs a fresh listing.
		if (StringUtils.isNotEmpty(request.getParameter("importLdapUsers")) && request.getParameter("importLdapUsers").equals("true")) {
			String[] selectedUserIds = request.getParameterValues("userIds");
			// With nothing selected, a problem flag is set for the view and nothing is persisted.
			if(ArrayUtils.isEmpty(selectedUserIds)) {
				request.setAttribute("importProblem", "noUserSelected");
			}else {
				// This is the list stored by the earlier listing request, not a new directory
				// query.
				List<User> userList = (List<User>) session.getAttribute("ldapUserList");
				if (userList == null) {
					userList = new ArrayList<>();
				}
				// Every selected id is compared with every listed user, so an id posted twice
				// processes the same user twice.
				for(int i=0;i<selectedUserIds.length;i++) {
					String slectedUserId = selectedUserIds[i];
					for (User user : userList) {
						if(user.getExternalLdapId().equals(slectedUserId)) {
							List<User> users = userService.findByUsernames(user.getUsername());
							// Only the first user found by username is checked: the same external
							// id merges, another id leaves it untouched, and no match saves the
							// listed user as new.
							if(users != null && users.size() > 0) {
								if(user.getExternalLdapId().equals(users.get(0).getExternalLdapId())) {
									user.setId(users.get(0).getId());
									userService.merge(user);
								}
							} else {
								userService.saveOrUpdate(user);
							}
						}
					}
					
				}
				// Runs after all persistence so the session reflects the imported users.
				userService.resetUserAndHospitalFromSession(webapp);
				request.setAttribute("successMessage", "importSuccessfull");
			}
			
		
		} else {
			// Built from scratch and stored even when empty, replacing any earlier listing in the
			// session.
			List<User> userList = new ArrayList<>();
			String ldapDomainNames = WebApp.properties.getProperty("ldap.domain.names");
			if (StringUtils.isNotEmpty(ldapDomainNames)) {
				String delimiter = ",";
				// For example "north, south" becomes "/north.properties" and "/south.properties"
				// once each name is trimmed.
				String[] ldapDomainNamesArray = ldapDomainNames.split(delimiter);
				if (ldapDomainNamesArray != null && ldapDomainNamesArray.length > 0) {
					for (int i = 0; i < ldapDomainNamesArray.length; i++) {
						String modeKey = ldapDomainNamesArray[i];
						String propertyFileName = "/" + modeKey.trim() + ".properties";
						try {
							// The leading slash resolves the name from the classpath root; a
							// missing file is logged and the next domain is tried.
							URL url = getClass().getResource(propertyFileName);
							if (url != null) {
								URI propsUrl = url.toURI();
								File propsFile = new File(propsUrl.getPath());
								FileWatchProperties fwp = new FileWatchProperties(new NullCheckProperties(new ReferentialProperties(new Properties())));
								if (fwp != null) {
									fwp.load(propsFile);
									// Groups are read as ldap.group1, ldap.group2 and so on until
									// one is absent, so with only group1 and group3 defined,
									// group3 is never searched.
									int j = 1;
									while (true) {
										String allowedGroups = fwp.getProperty("ldap.group" + j);
										if (allowedGroups == null) {
											break;
										}
										// A new directory connection is opened for each group and
										// closed after its results are read.
										Hashtable<String, String> ldapEnv = new Hashtable<String, String>(11);
										ldapEnv.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
										ldapEnv.put("java.naming.factory.control", "com.sun.jndi.ldap.ControlFactory");
										String connectionUrl = fwp.getProperty("ldap.server.connectionurl");
										// Spaces are replaced with %20 before the value is used as
										// the provider URL.
										String nspConnectionUrl = connectionUrl.replaceAll(" ", "%20");
										ldapEnv.put(Context.PROVIDER_URL, nspConnectionUrl);
										ldapEnv.put(Context.SECURITY_AUTHENTICATION, "simple");
										String securityDomain = fwp.getProperty("ldap.server.security.domain");
										String s = "ldapuser";
										String username = s + "@" + securityDomain;
										ldapEnv.put(Context.SECURITY_PRINCIPAL, username);
										ldapEnv.put(Context.SECURITY_CREDENTIALS, "CHANGE_ME");
										ldapEnv.put(Context.STATE_FACTORIES, "PersonStateFactory");
										ldapEnv.put(Context.OBJECT_FACTORIES,"PersonObjectFactory");
										DirContext ldapContext = new InitialDirContext(ldapEnv);
										try {
										SearchControls searchCtls = new SearchControls();
										// Specify the attributes to be returned
										String[] attrIDs = { "ou", "uid", "username", "givenname", "sn", "mail", "enabled", "accountNonExpired",
												"credentialsNonExpired", "accountNonLocked", "authorities", "SID", "memberOf" };
										searchCtls.setReturningAttributes(attrIDs);
										// Specify the search scope and filter
										searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
										String searchFilter = "(&(objectClass=user))";
										int totalResults = 0;
										// The group property value is the search base, and every
										// entry of class user beneath it is returned.
										NamingEnumeration<SearchResult> answer = ldapContext.search(allowedGroups, searchFilter, searchCtls);
										try {
										while (answer.hasMoreElements()) {
											SearchResult sr = answer.next();
											totalResults++;
											Attributes attrs = sr.getAttributes();
											// The group number j, not the domain index i, is
											// passed on and chooses which ldap.role key supplies
											// roles.
											List<String> rolesList = checkUserIsGroupMember(attrs, j, allowedGroups, fwp);
											userList.add(loginLdap(attrs, rolesList));
										}
										} finally {
											answer.close();
										}
										System.out.println("Total results: " + totalResults);
										} finally {
											ldapContext.close();
										}
										j++;
									}
								}
								
							} else {
								log.debug("Not able to locate file: " + propertyFileName);
							}
							
						} catch (NamingException nme) {
							// Any of these exceptions ends the remaining groups of the current
							// domain; later domains are still processed.
							System.out.println("NamingException " + nme);
						} catch (URISyntaxException uriExc) {
							log.debug("Not able to locate file: " + propertyFileName);
						} catch (IOException ioe) {
							log.debug("Not able to load file: " + propertyFileName);
						}
					}
				}
			}
			// Kept in the session so the import request can match selected ids against it.
			session.setAttribute("ldapUserList", userList);
		}
		return "importLDAPUsers";
	}



	/**
	 * Builds a User from the first value of each attribute: absent text attributes become empty
	 * strings and absent flags become null. Every user gets the central hub hospital and is marked
	 * as an LDAP user. A NamingException while reading values leaves u null, and the caller adds
	 * that null to the list.
	 */
	private User loginLdap(Attributes attrs, List<String> roles) {
		User u = null;
		try {
			
			String sn = (attrs.get("sn") != null ? (String) attrs.get("sn").get(0) : "");
			String mail = (attrs.get("mail") != null ? (String) attrs.get("mail").get(0) : "");
			String givenname = (attrs.get("givenName") != null ? (String) attrs.get("givenName").get(0) : "");
			String ou = (attrs.get("ou") != null ? (String) attrs.get("ou").get(0) : "");
			String uid = (attrs.get("uid") != null ? (String) attrs.get("uid").get(0) : "");
			String externalldapId = (attrs.get("SID") != null ? (String) attrs.get("SID").get(0) : "");
			String username = (attrs.get("username") != null ? (String) attrs.get("username").get(0) : "");
			// The value is read as text, so either a string or a Boolean object is accepted.
			Boolean enabled = (attrs.get("enabled") != null ? Boolean.valueOf(String.valueOf(attrs.get("enabled").get(0))) : null);
			Boolean accountNonExpired = (attrs.get("accountNonExpired") != null ? Boolean.valueOf(String.valueOf(attrs.get("accountNonExpired").get(0))) : null);
			Boolean credentialsNonExpired = (attrs.get("credentialsNonExpired") != null ? Boolean.valueOf(String.valueOf(attrs.get("credentialsNonExpired").get(0))) : null);
			Boolean accountNonLocked = (attrs.get("accountNonLocked") != null ? Boolean.valueOf(String.valueOf(attrs.get("accountNonLocked").get(0))) : null);
			Collection<? extends GrantedAuthority> authorities = (attrs.get("authorities") != null ? (Collection<? extends GrantedAuthority>) attrs.get("authorities").get(0) : null);
			
			System.out.println(sn+"=="+mail+"=="+givenname+"=="+ou+"=="+uid+"=="+externalldapId+"=="+username+"=="+enabled+"=="+accountNonExpired+"=="+credentialsNonExpired+"=="+accountNonLocked+"=="+authorities);
			
			u = new User(username, "", enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
			u.setSurname(sn);
			u.setEmail(mail);
			u.setForename(givenname);
			u.setUsername(username);
			u.setLdapUser(true);
			Hospitals centralHubHospital = hospitalsService.getCentralHubHospital();
			u.setHospital(centralHubHospital);
			u.setExternalLdapId(externalldapId);
			List<GrantedAuthority> enabledRoles = new ArrayList<GrantedAuthority>(1);
			// A non-empty role list replaces the authorities given to the constructor; an empty or
			// null list keeps them.
			if (roles != null) {
				for (String role : roles) {
					// Trimming here turns " USER" and "USER" from the property into the same
					// authority name.
					enabledRoles.add(new SimpleGrantedAuthority(role.trim()));
				}
				if (enabledRoles.size() != 0) {
					u.setAuthorities(enabledRoles);
				}
			}
		} catch (NamingException nme) {
			System.out.println("NamingException " + nme);
		}
		return u;
	}
	
	
	/**
	 * Collects roles for a user whose memberOf values include the allowed group, compared
	 * case-insensitively. On a match, the comma-separated ldap.role<count> value is split and each
	 * token kept once, in first-seen order. For example "ADMIN,USER,ADMIN" gives [ADMIN, USER].
	 */
	private List<String> checkUserIsGroupMember(Attributes attrs, int count, String allowedGroups, FileWatchProperties fwp) throws IOException {
		List<String> rolesList = new ArrayList<String>();
		System.out.println("START:: checkUserIsGroupMember of LDAPAuthenticationProcessingFilter.class");
		// Null attributes or no memberOf attribute give an empty role list.
		if (attrs != null) {
			Attribute attrMemberOf = attrs.get("memberOf");
			if (attrMemberOf != null) {
				try {
					NamingEnumeration e = attrMemberOf.getAll();
					System.out.println("Checking returned AD groups for match against eMDT allowed group '" + allowedGroups + "'");
					while (e.hasMore()) {
						String value = (String) e.next();
						System.out.println("Checking AD groups");
						if (allowedGroups != null && allowedGroups.equalsIgnoreCase(value)) {
							System.out.println("User is authorised. Assigning corresponding roles");
							String roles = fwp.getProperty("ldap.role" + count);
							if (roles != null) {
								StringTokenizer role = new StringTokenizer(roles, ",");
								while (role.hasMoreTokens()) {
									String theRole = role.nextToken();
									if (!rolesList.contains(theRole)) {
										rolesList.add(theRole);
									}
								}
							}
						}
					}
				} catch (NamingException nme) {
					// Roles gathered before the failure are still returned.
					System.out.println("NamingException occurred while enumerating LDAP group membership." + nme);
				}
			}
		}
		System.out.println("List of roles: " + rolesList.toString());
		return rolesList;
	}

}
