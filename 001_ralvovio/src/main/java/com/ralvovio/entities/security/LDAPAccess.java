/*
 * Authenticates users and decides their admin status against an LDAP directory through JNDI, at
 * the given host on port 389. Names are built as cn=<name>,<baseDN>, and the base DN is fetched
 * per host in the constructor. The env properties and ctx are shared state: connectAdmin fills env
 * and binds as admin, connect reuses env to rebind as the matched user, and disconnect closes ctx
 * and clears env. checkAccess and check read groups through ctx, so a successful connect must come
 * before them.
 */
package com.ralvovio.entities.security;

import com.ralvovio.entities.User;
import com.ralvovio.webapp.SessionCheckFilter;
import com.ralvovio.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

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

public class LDAPAccess {
	private static final Logger log = LoggerFactory.getLogger(SessionCheckFilter.class);

	private static final String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final int DCICONNECTION_PORT = 389;
	private static final int DCILDAP_VERSION = 3;
	private String baseDN = "";
	private String host = "";
	/**
	 * Holds JNDI settings across calls, so the user credentials set in connect overwrite the admin
	 * ones left by connectAdmin. It is cleared on failure and on disconnect so that no later bind
	 * reuses old values.
	 */
	private Properties env = new Properties();
	private DirContext ctx;

	public LDAPAccess(String host) {
		String baseDN = WebApp.getBaseDN(host);
		this.baseDN = baseDN;
		this.host = host;
	}

	/**
	 * The admin CN and password come from WebApp for this host, and if either is null the security
	 * keys are not set. For example, an admin value of cn=admin with base DN dc=ex,dc=org gives
	 * the principal cn=admin,dc=ex,dc=org.
	 */
	private boolean connectAdmin() {
		String[] adminCred = WebApp.getAdminCredentials(host);
		String adminCN = adminCred[0];
		String adminPasswd = adminCred[1];
		log.debug("cn of admin is '" + adminCN + "'");
		if (adminCN != null && adminPasswd != null) {
			String adminDN = adminCN + "," + this.baseDN;
			log.debug("dn of admin is '" + adminDN + "'");
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, adminDN);
			env.put(Context.SECURITY_CREDENTIALS, adminPasswd);
		}
		env.put("java.naming.ldap.version", String.valueOf(DCILDAP_VERSION));
		env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
		env.put(Context.PROVIDER_URL, "ldap://" + this.host + ":" + DCICONNECTION_PORT);
		try {
			ctx = new InitialDirContext(env);
			return true;
		} catch (NamingException e) {

			log.error("Failed to connect to Active Directory.", e);
			env.clear();
			return false;
		}
	}

	/**
	 * Matches the username, ignoring case, against the users returned by getUsers, then rebinds
	 * with that user's DN and the given password. A null argument, no match or a failed bind all
	 * yield null.
	 */
	public User connect(String username, String password) {
		try {
			if (username != null && password != null && !password.isEmpty()) {
				String userDN = null;
				ArrayList<User> userList = getUsers();
				if (userList.size() > 0) {
					Iterator<User> userItr = userList.iterator();
					while (userItr.hasNext()) {
						User user = userItr.next();
						if (user.getUsername().equalsIgnoreCase(username)) {
							String userCN = user.getNickname();
							userDN = getUserDN(userCN);
							user.setPassword(password);
							// connect with user
							env.put(Context.SECURITY_AUTHENTICATION, "simple");
							env.put(Context.SECURITY_PRINCIPAL, userDN);
							env.put(Context.SECURITY_CREDENTIALS, password);
							// Creating the context performs the bind, so a wrong password throws
							// here and the user is not returned.
							if (ctx != null) {
								ctx.close();
							}
							ctx = new InitialDirContext(env);
							return user;
						}
					}
				}
			}
		} catch (NamingException e) {
			log.error("Failed to connect to host '" + this.host + "'.", e);
			env.clear();
			return null;
		}
		return null;
	}

	/**
	 * A failed close is only logged. ctx and env are reset either way, and the result is always
	 * true.
	 */
	public boolean disconnect() {
		try {
			if (ctx != null) {
				ctx.close();
			}
		} catch (NamingException e) {
			log.error("Disconnect failed", e);
		}
		ctx = null;
		env.clear();
		return true;
	}

	private String getUserDN(String username) {
		return "cn=" + username + "," + this.baseDN;
	}

	/**
	 * Binds as admin, then searches only the direct children of the base DN for entries with
	 * objectClass user, each as a User named by its sAMAccountName with its cn as nickname. Errors
	 * are logged, not thrown.
	 */
	private ArrayList<User> getUsers() {
		ArrayList<User> usersList = new ArrayList<User>();
		if (connectAdmin()) {
			try {
				NamingEnumeration results = null;
				SearchControls sc = new SearchControls();
				sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);
				String filterCriteria = "(objectClass=user)";
				results = ctx.search(baseDN, filterCriteria, sc);
				while (results.hasMore()) {
					Attributes attrs = ((SearchResult) results.next()).getAttributes();
					User user = new User();
					user.setUsername(attrs.get("sAMAccountName") != null ? (String) attrs.get("sAMAccountName").get() : "");
					user.setNickname(attrs.get("cn") != null ? (String) attrs.get("cn").get() : "");
					usersList.add(user);
				}
			} catch (NamingException ne) {
				log.error(ne.getMessage(), ne);
			}
		}
		return usersList;
	}

	/**
	 * The first group whose member values include cn=usercn,baseDN, compared ignoring case,
	 * decides the result: true if that group's name equals adminGroupName ignoring case, otherwise
	 * false. Null means no group listed the user. A lookup error for one group is logged at debug
	 * and the next group is tried. For example, groups [staff, admins] with the user only in
	 * admins gives true.
	 */
	public Boolean checkAccess(List<String> groups, String adminGroupName, String usercn) {
		Iterator<String> itr = groups.iterator();
		Boolean isAdmin = null;
		while (itr.hasNext()) {
			String groupName = itr.next();
			String groupDN = "cn=" + groupName + "," + this.baseDN;
			log.debug("****************************************group dn" + groupDN);
			try {
				Attributes attbts = ctx.getAttributes(groupDN);
				Attribute attbt = attbts.get("member");
				NamingEnumeration ane = attbt.getAll();
				while (ane.hasMore()) {
					String memName = (String) ane.next();
					log.debug("****************************************memName dn:" + memName);
					log.debug("*************************************************curuserName dn:" + getUserDN(usercn));
					log.debug("groupName:" + groupName);
					log.debug("admingroupName:" + adminGroupName);
					if (memName.equalsIgnoreCase(getUserDN(usercn))) {
						if (groupName.equalsIgnoreCase(adminGroupName)) {
							isAdmin = true;
						} else {
							isAdmin = false;
						}
						break;
					}
				}
				if (isAdmin != null) {
					return isAdmin;
				}
			} catch (Exception ne) {
				log.debug("unable to get value :" + ne.getMessage());

			}
		}
		return isAdmin;
	}

	/**
	 * Follows the same rules as checkAccess; only the debug log text differs.
	 */
	public Boolean check(List<String> groups, String adminGroupName, String usercn) {
		Iterator<String> itr = groups.iterator();
		Boolean isAdmin = null;
		while (itr.hasNext()) {
			String groupName = itr.next();
			String groupDN = "cn=" + groupName + "," + this.baseDN;
			log.debug("group dn" + groupDN);
			try {
				Attributes attbts = ctx.getAttributes(groupDN);
				Attribute attbt = attbts.get("member");
				NamingEnumeration ane = attbt.getAll();
				while (ane.hasMore()) {
					String memName = (String) ane.next();
					log.debug("memName dn:" + memName);
					log.debug("curuserName dn:" + getUserDN(usercn));
					log.debug("groupName:" + groupName);
					log.debug("admingroupName:" + adminGroupName);
					if (memName.equalsIgnoreCase(getUserDN(usercn))) {
						if (groupName.equalsIgnoreCase(adminGroupName)) {
							isAdmin = true;
						} else {
							isAdmin = false;
						}
						break;
					}
				}
				if (isAdmin != null) {
					return isAdmin;
				}
			} catch (Exception ne) {
				log.debug("unable to get value :" + ne.getMessage());

			}
		}
		return isAdmin;
	}
}
