/*
 * The web application as one logged-in user sees it. The static part is shared by every session:
 * the settings from webapp.properties on the classpath, the licence (access) properties published
 * by the licence check, and lookup caches of users and hospitals that the user and hospital
 * services reset when those records change. login builds the per-session part: the stored user
 * with the roles granted to it, and one instance of each module listed in modules.xml. Role checks
 * compare role values such as ROLE_ADMIN with the roles granted at login.
 */
package com.ralvovio.webapp;

import com.ralvovio.constants.AuditConstants;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.Role;
import com.ralvovio.util.PropertiesUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.services.SupportingStaffService;
import com.ralvovio.webapp.services.UserService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.crypto.password.PasswordEncoder;

public class WebApp implements Serializable {

	private static final long serialVersionUID = -3870512253421961307L;

	private static final Logger log = LoggerFactory.getLogger(WebApp.class);

	private static final String WEBAPP_PROPERTIES = "webapp.properties";

	private static final String ROLE_ADMIN = "ROLE_ADMIN";
	private static final String ROLE_ACCESS_ALL_PATIENTS = "ROLE_ACCESS_ALL_PATIENTS";
	private static final String ROLE_MANAGEMENT = "ROLE_MANAGEMENT";
	private static final String ROLE_REFERRAL = "ROLE_REFERRAL";
	private static final String ROLE_NMDT_COORD = "ROLE_NMDT_COORD";
	private static final String ROLE_NMDM_SUBMITTER = "ROLE_NMDM_SUBMITTER";
	private static final String ROLE_MEETING_ADMIN = "ROLE_MEETING_ADMIN";
	private static final String ROLE_REFERRAL_SUPERVISOR = "ROLE_REFERRAL_SUPERVISOR";

	/**
	 * The settings of webapp.properties. A missing file leaves an empty set, so lookups fall back
	 * to their defaults.
	 */
	public static Properties properties = loadProperties();

	/**
	 * The licence properties (access.properties). LoginController and WebAppInitialiser replace
	 * them with what the licence service read; until then the set is empty.
	 */
	public static Properties accessProperties = new Properties();

	/**
	 * Whether the optional nrl module is installed; ModuleFactory lists a module named nrl only when
	 * this is set (webapp.properties key nrl.present).
	 */
	public static boolean isNRLPresent = Boolean.parseBoolean(properties.getProperty("nrl.present", "false"));

	/*
	 * Lookup caches shared by all sessions. The services replace them with empty maps when users or
	 * hospitals change, and the getters below fill an empty map again on the next use.
	 */
	private static Map<Integer, String> hospMap = new LinkedHashMap<>();
	private static Map<String, Integer> hospCodeIdMap = new LinkedHashMap<>();
	private static Map<String, String> userMap = new LinkedHashMap<>();
	private static Map<Integer, String> userIdMap = new LinkedHashMap<>();
	private static Map<Integer, String> userIdUsernameMap = new LinkedHashMap<>();
	private static Map<Integer, String> userIdEmailMap = new LinkedHashMap<>();
	private static Map<Integer, List<Integer>> usersByHospitalIdMap = new LinkedHashMap<>();

	/** The logged-in user, as stored in the database. */
	private User currentUser;

	/** Values of the roles granted to the user at login. */
	private Set<String> grantedRoles = new HashSet<>();

	/** One instance of each available module, in modules.xml order. */
	private List<Module> modules = new ArrayList<>();

	/** Settings of this user; keys not set for the user come from webapp.properties. */
	private Properties userProperties = new Properties(properties);

	private WebApp(User user) {
		this.currentUser = user;
		this.grantedRoles = grantedRolesOf(user);
	}

	private static Properties loadProperties() {
		Properties props = PropertiesUtils.getPropertyFile(WEBAPP_PROPERTIES);
		if (props == null) {
			log.error("No " + WEBAPP_PROPERTIES + " found on the classpath; using defaults");
			props = new Properties();
		}
		return props;
	}

	/**
	 * Logs the user into the web application and returns the session state for it. A user that
	 * carries no id (one made from the details of an authentication provider) is replaced by the
	 * stored user of the same username; the roles that came with the authentication are kept. Each
	 * module of modules.xml is then created for the user, and the login is audited.
	 */
	public static WebApp login(User user) {
		User storedUser = user;
		if (user.getId() == null && StringUtils.isNotEmpty(user.getUsername())) {
			UserService userService = (UserService) SpringApplicationContext.getBean("userService");
			List<User> users = userService.findByUsernames(user.getUsername());
			if (users != null && !users.isEmpty()) {
				storedUser = users.get(0);
			} else {
				log.warn("No stored user for " + user.getUsername());
			}
		}
		if (storedUser != user && user.getAuthorities() != null && !user.getAuthorities().isEmpty()) {
			storedUser.setAuthorities(new ArrayList<GrantedAuthority>(user.getAuthorities()));
		}

		WebApp webApp = new WebApp(storedUser);
		log.info("Login of " + storedUser.getUsername() + " with roles " + webApp.grantedRoles);

		ModuleFactory factory = ModuleFactory.getInstance(properties);
		Iterator<?> available = factory.getAvailableModules();
		while (available.hasNext()) {
			ModuleInfo moduleInfo = (ModuleInfo) available.next();
			Module module = factory.createModule(webApp, moduleInfo);
			if (module != null) {
				webApp.modules.add(module);
			}
		}

		if (storedUser.getId() != null) {
			String loginMsg = "User Details  UserId:" + storedUser.getId() + ", UserName :" + storedUser.getFullName();
			Auditor.logAuditRecords(storedUser.getId(), null, AuditConstants.User_LogIn, loginMsg, "REFERRALS", null);
		}
		return webApp;
	}

	/**
	 * The role values of a user: its granted authorities when it has any, otherwise its enabled
	 * roles.
	 */
	private static Set<String> grantedRolesOf(User user) {
		Set<String> roles = new HashSet<>();
		if (user == null) {
			return roles;
		}
		Collection<? extends GrantedAuthority> authorities = user.getAuthorities();
		if (authorities != null && !authorities.isEmpty()) {
			for (GrantedAuthority authority : authorities) {
				roles.add(authority.getAuthority());
			}
		} else if (user.getRoles() != null) {
			for (Role role : user.getRoles()) {
				if (role.isEnabled()) {
					roles.add(role.getValue());
				}
			}
		}
		return roles;
	}

	private Set<String> rolesOf(User user) {
		if (user == currentUser) {
			return grantedRoles;
		}
		return grantedRolesOf(user);
	}

	/** Encodes the password with the encoder and stores it on the user (not saved here). */
	public static void setUserPassword(User user, String password, PasswordEncoder passwordEncoder) {
		user.setPassword(passwordEncoder.encode(password));
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public Iterator<Module> getModules() {
		return modules.iterator();
	}

	/** The named list manager of the current thread. */
	public ListManager getListManager() {
		return ListSession.getListManager();
	}

	/**
	 * A setting of the current user, for example "timezone"; when the user has none the
	 * webapp.properties value is used, and failing that the default.
	 */
	public String getUserProperty(String key, String defaultValue) {
		return userProperties.getProperty(key, defaultValue);
	}

	/** The files (not folders) in the web share folder, webshare.folder.path, sorted by name. */
	public List<File> getWebShareFiles() {
		List<File> files = new ArrayList<>();
		String folderPath = properties.getProperty("webshare.folder.path");
		if (StringUtils.isNotEmpty(folderPath)) {
			File[] entries = new File(folderPath).listFiles();
			if (entries != null) {
				for (File entry : entries) {
					if (entry.isFile()) {
						files.add(entry);
					}
				}
			}
		}
		files.sort(Comparator.comparing(File::getName));
		return files;
	}

	// ------------------------------------------------------------------ roles

	/** True when the current user holds at least one of the given role values. */
	public boolean isAnyRoleGranted(String... roles) {
		if (roles == null) {
			return false;
		}
		for (String role : roles) {
			if (role != null && grantedRoles.contains(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean hasAdminRole(User user) {
		return rolesOf(user).contains(ROLE_ADMIN);
	}

	public boolean hasAccessToAllPatientsRole(User user) {
		return rolesOf(user).contains(ROLE_ACCESS_ALL_PATIENTS);
	}

	public boolean isAdminRole() {
		return isAnyRoleGranted(ROLE_ADMIN);
	}

	public boolean isAccessToAllPatientsRole() {
		return isAnyRoleGranted(ROLE_ACCESS_ALL_PATIENTS);
	}

	public boolean isMeetingAdmin() {
		return isAnyRoleGranted(ROLE_MEETING_ADMIN);
	}

	/** National MDT coordinator. */
	public boolean isCoordinator() {
		return isAnyRoleGranted(ROLE_NMDT_COORD);
	}

	/** National MDM submitter. */
	public boolean isSubmittter() {
		return isAnyRoleGranted(ROLE_NMDM_SUBMITTER);
	}

	public boolean isRoleReferrals() {
		return isAnyRoleGranted(ROLE_REFERRAL);
	}

	public boolean isRoleManagement() {
		return isAnyRoleGranted(ROLE_MANAGEMENT);
	}

	public boolean isRoleReferralSupervisor() {
		return isAnyRoleGranted(ROLE_REFERRAL_SUPERVISOR);
	}

	public boolean isManagementAndAccessToAllPatients() {
		return isAnyRoleGranted(ROLE_MANAGEMENT) && isAnyRoleGranted(ROLE_ACCESS_ALL_PATIENTS);
	}

	public boolean isReferralAndAccessToAllPatients() {
		return isAnyRoleGranted(ROLE_REFERRAL) && isAnyRoleGranted(ROLE_ACCESS_ALL_PATIENTS);
	}

	/**
	 * True when the current user is supporting staff, that is when it is listed among the
	 * supporting staff of at least one senior user.
	 */
	public boolean isRoleSupportingStaff() {
		SupportingStaffService supportingStaffService = (SupportingStaffService) SpringApplicationContext
				.getBean("supportingStaffService");
		List<User> seniorStaffs = supportingStaffService.getSeniorStaffsList(currentUser);
		return seniorStaffs != null && !seniorStaffs.isEmpty();
	}

	/** True when the current user belongs to the central hub hospital. */
	public boolean isCentralHubHospital() {
		return currentUser.getHospital() != null && currentUser.getHospital().isCentralHub();
	}

	// ------------------------------------------------------------------ users

	private static UserService getUserService() {
		return (UserService) SpringApplicationContext.getBean("userService");
	}

	/** All users that are not deleted, ordered by hospital, surname and forename. */
	public List<User> getUsers() {
		return getUserService().getAllActiveUsers();
	}

	/** The users of the current user's hospital. */
	public List<User> getUsersByHospital() {
		if (currentUser.getHospital() == null) {
			return new ArrayList<>();
		}
		return getUserService().findUsersByHospitalId(currentUser.getHospital().getId());
	}

	/** The active users holding the management role: the clinicians referrals can be sent to. */
	public List<User> getAllManagementClinicians() {
		List<User> clinicians = new ArrayList<>();
		List<User> users = getUsers();
		if (users != null) {
			for (User user : users) {
				if (user.getRoles() == null) {
					continue;
				}
				for (Role role : user.getRoles()) {
					if (role.isEnabled() && ROLE_MANAGEMENT.equals(role.getValue())) {
						clinicians.add(user);
						break;
					}
				}
			}
		}
		return clinicians;
	}

	/**
	 * Username to full name of the clinicians a patient's referral can be assigned to: those of the
	 * pathway when it names any, otherwise all management clinicians. Users the patient's
	 * referrals are already assigned to are added, so the current choice can always be shown.
	 */
	public Map<String, String> getPatientDetailsCliniciansMap(ReferralsDefinition referralsDefinition, Patient patient) {
		List<User> clinicians = null;
		if (referralsDefinition != null && referralsDefinition.getClinicians() != null
				&& !referralsDefinition.getClinicians().isEmpty()) {
			clinicians = referralsDefinition.getClinicians();
		} else {
			clinicians = getAllManagementClinicians();
		}
		Map<String, String> cliniciansMap = new LinkedHashMap<>();
		for (User clinician : clinicians) {
			cliniciansMap.put(clinician.getUsername(), clinician.getFullName());
		}
		if (patient != null && patient.getCareSpells() != null) {
			for (CareSpell careSpell : patient.getCareSpells()) {
				ReferralDetails referralDetails = careSpell.getReferralDetails();
				if (referralDetails != null && referralDetails.getReferredToUser() != null) {
					User referredTo = referralDetails.getReferredToUser();
					cliniciansMap.putIfAbsent(referredTo.getUsername(), referredTo.getFullName());
				}
			}
		}
		return cliniciansMap;
	}

	/** User id to username of all users that are not deleted. */
	public Map<Integer, String> getUserIdUsernameMap() {
		synchronized (WebApp.class) {
			if (userIdUsernameMap == null || userIdUsernameMap.isEmpty()) {
				userIdUsernameMap = new LinkedHashMap<>(getUserService().getUserIdUsernameMap());
			}
			return userIdUsernameMap;
		}
	}

	/** Hospital id to the ids of its users, hospitals ordered by name. */
	public Map<Integer, List<Integer>> getUsersByHospitalIdMap() {
		synchronized (WebApp.class) {
			if (usersByHospitalIdMap == null || usersByHospitalIdMap.isEmpty()) {
				usersByHospitalIdMap = new LinkedHashMap<>(getUserService().getUsersByHospitalIdMap());
			}
			return usersByHospitalIdMap;
		}
	}

	/** Hospital id to hospital name, ordered by name. */
	public Map<Integer, String> getHospMap() {
		synchronized (WebApp.class) {
			if (hospMap == null || hospMap.isEmpty()) {
				HospitalsService hospitalsService = (HospitalsService) SpringApplicationContext.getBean("hospitalsService");
				Map<Integer, String> map = new LinkedHashMap<>();
				for (Object[] hospital : hospitalsService.getHospDetails()) {
					map.put((Integer) hospital[0], (String) hospital[1]);
				}
				hospMap = map;
			}
			return hospMap;
		}
	}

	public static synchronized void setHospMap(Map<Integer, String> hospMap) {
		WebApp.hospMap = hospMap;
	}

	public static synchronized void setHospCodeIdMap(Map<String, Integer> hospCodeIdMap) {
		WebApp.hospCodeIdMap = hospCodeIdMap;
	}

	public static synchronized void setUserMap(Map<String, String> userMap) {
		WebApp.userMap = userMap;
	}

	public static synchronized void setUserIdMap(Map<Integer, String> userIdMap) {
		WebApp.userIdMap = userIdMap;
	}

	public static synchronized void setUserIdUsernameMap(Map<Integer, String> userIdUsernameMap) {
		WebApp.userIdUsernameMap = userIdUsernameMap;
	}

	public static synchronized void setUserIdEmailMap(Map<Integer, String> userIdEmailMap) {
		WebApp.userIdEmailMap = userIdEmailMap;
	}

	public static synchronized void setUsersByHospitalIdMap(Map<Integer, List<Integer>> usersByHospitalIdMap) {
		WebApp.usersByHospitalIdMap = usersByHospitalIdMap;
	}

	// ------------------------------------------------------------------ LDAP / Active Directory

	/** The LDAP domains offered at login (ldap.domain.names, comma separated). */
	public static List<String> getDomains() {
		List<String> domains = new ArrayList<>();
		String domainNames = properties.getProperty("ldap.domain.names");
		if (StringUtils.isNotBlank(domainNames)) {
			for (String domain : domainNames.split(",")) {
				if (StringUtils.isNotBlank(domain)) {
					domains.add(domain.trim());
				}
			}
		}
		return Collections.unmodifiableList(domains);
	}

	/** "true" when logins are checked against Active Directory, otherwise "false". */
	public static String getADAuthentication() {
		return properties.getProperty("ldap.authentication.service.isActivated", "false").trim();
	}

	/** The base DN of the directory on the host (ldap.&lt;host&gt;.basedn). */
	public static String getBaseDN(String host) {
		return properties.getProperty("ldap." + host + ".basedn");
	}

	/**
	 * The admin CN and password for binding to the directory on the host
	 * (ldap.&lt;host&gt;.admin.cn and ldap.&lt;host&gt;.admin.password); either is null when not set.
	 */
	public static String[] getAdminCredentials(String host) {
		return new String[] { properties.getProperty("ldap." + host + ".admin.cn"),
				properties.getProperty("ldap." + host + ".admin.password") };
	}
}
