/*
 * The administrator's user jobs: the admin home with the licence state, the users list, creating a
 * user, changing its password, the check before a deletion, supporting staff, importing users from
 * a CSV file and from the directory, exporting users, and logging in against the directory (the
 * LDAP path of the login). Ten wrong passwords lock the login, whatever X-Forwarded-For header they
 * carry, and the administrator sees and clears the lock. The directory is the stand-in of
 * stubs/ldap, started here on the port /localdirectory.properties names.
 */
package com.ralvovio.accounts;

import static com.ralvovio.accounts.AccountsTest.newUser;
import static com.ralvovio.accounts.AccountsTest.unique;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.entities.User;
import com.ralvovio.entities.security.LDAPAccess;
import com.ralvovio.jsp.forms.ImportResult;
import com.ralvovio.stubs.ldap.DirectoryStandIn;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.security.LoginAttemptService;
import com.ralvovio.webapp.services.UserService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * These tests share mvc and the context with WebAppTestSupport. The directory-backed tests depend
 * on the server started once in directory before any test runs.
 */
class AdminUsersTest extends WebAppTestSupport {

	/**
	 * The bean is looked up each time from the shared context instead of being held in a field.
	 */
	static UserService users() {
		return context.getBean("userService", UserService.class);
	}

	@BeforeAll
	static void directory() throws Exception {
		DirectoryStandIn.start(DirectoryStandIn.DEFAULT_PORT, null);
	}

	@Test
	void adminHomeShowsTheLicenceState() throws Exception {
		mvc.perform(get("/admin/index.form").session(loginAdmin()))
				.andExpect(forwardedUrl("/admin/index.jsp")).andExpect(model().attribute("licenseValid", false));
	}

	@Test
	void usersAreListedSortedByUsername() throws Exception {
		// The list must be in ascending case-insensitive order, while the sortingOrder attribute
		// passed to the page is the reverse, descending, ready for the next click.
		List<User> sorted = (List<User>) mvc.perform(get("/admin/listUsers.form").param("sortBy", "Username").param("sortingOrder", "ascending")
				.session(loginAdmin())).andExpect(forwardedUrl("../admin/listUsers.jsp"))
				.andExpect(request().attribute("sortingOrder", "descending")).andReturn().getRequest().getAttribute("usersSorted");
		List<String> names = sorted.stream().map(u -> u.getUsername().toLowerCase()).collect(Collectors.toList());
		assertTrue(names.contains("admin"));
		assertEquals(names.stream().sorted().collect(Collectors.toList()), names);
	}

	@Test
	void usersAreListedWithoutASortOrder() throws Exception {
		// With no sort parameters, the page gets ascending as the next order and still lists
		// users.
		mvc.perform(get("/admin/listUsers.form").session(loginAdmin())).andExpect(forwardedUrl("../admin/listUsers.jsp"))
				.andExpect(request().attribute("sortingOrder", "ascending")).andExpect(request().attribute("usersSorted", org.hamcrest.Matchers.not(org.hamcrest.Matchers.empty())));
	}

	@Test
	void userIsCreatedWithHospitalAndRolesThenGetsAPassword() throws Exception {
		MockHttpSession session = loginAdmin();
		// The admin's own hospital id is used so that the new user is tied to a hospital that
		// exists.
		String hospitalId = String.valueOf(((WebApp) session.getAttribute("webapp")).getCurrentUser().getHospital().getId());
		mvc.perform(get("/admin/userform.form").session(session)).andExpect(forwardedUrl("editUser.jsp"));
		String name = unique("usr");
		// updateRoles=true makes the save apply selectedRoles. The stored user is then checked for
		// ROLE_EMDT.
		mvc.perform(post("/admin/userform.form").param("user.username", name).param("user.email", name + "@localhost")
				.param("user.enabled", "true").param("selectedHospital", hospitalId).param("selectedRoles", "ROLE_EMDT")
				.param("updateRoles", "true").session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andExpect(flash().attribute("msg", "User " + name + " has been saved"));
		User stored = users().findByUsernames(name).get(0);
		assertEquals("ROLE_EMDT", stored.getRoles().get(0).getValue());

		// Opening the user by guid keeps that user for the password page, which takes no user
		// parameter. The redirect at 510 returns to this guid.
		mvc.perform(get("/admin/userform.form").param("userId", stored.getGuid()).session(session)).andExpect(forwardedUrl("editUser.jsp"));
		mvc.perform(get("/admin/userPassword.form").session(session)).andExpect(forwardedUrl("changePassword.jsp"));
		// Two different passwords re-show the page, and only matching ones redirect. A successful
		// login with the new password proves it was stored.
		mvc.perform(post("/admin/userPassword.form").param("pass1", "Secret123").param("pass2", "Secret124").session(session).with(csrf()))
				.andExpect(forwardedUrl("changePassword.jsp"));
		mvc.perform(post("/admin/userPassword.form").param("pass1", "Secret123").param("pass2", "Secret123").session(session).with(csrf()))
				.andExpect(redirectedUrl("userform.form?userId=" + stored.getGuid()));
		assertNotNull(login(name, "Secret123").getAttribute("webapp"));
	}

	@Test
	void accountLockedFromTheUsersAddressIsShownAndClearedByUnlocking() throws Exception {
		User user = newUser(unique("lck"), "Lock12345");
		LoginAttemptService attempts = context.getBean(LoginAttemptService.class);
		// Ten failures are recorded under the address-and-username key, which is enough for the
		// form to report the account as locked.
		for (int i = 0; i < 10; i++) {
			attempts.loginFailed("10.9.8.7:" + user.getUsername());
		}
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/userform.form").param("userId", user.getGuid()).session(session))
				.andExpect(model().attribute("userForm", org.hamcrest.Matchers.hasProperty("accountLocked", org.hamcrest.Matchers.is(true))));
		// Only the _accountLocked marker is sent, without accountLocked, so Spring binds the
		// checkbox as unchecked. Saving an unchecked box clears the lock for that key.
		mvc.perform(post("/admin/userform.form").param("user.username", user.getUsername()).param("user.email", user.getEmail())
				.param("user.enabled", "true").param("selectedHospital", user.getHospital().getId().toString())
				.param("_accountLocked", "on").session(session).with(csrf())).andExpect(status().is3xxRedirection());
		assertTrue(!attempts.isBlocked("10.9.8.7:" + user.getUsername()));
	}

	@Test
	void tenWrongPasswordsUnderChangingForwardedForHeadersLockTheLogin() throws Exception {
		String name = newUser(unique("xff"), "Right12345").getUsername();
		for (int i = 0; i < 10; i++) {
			mvc.perform(post("/login").param("username", name).param("password", "wrong").param("j_mode", "local")
					.header("X-Forwarded-For", "10.1.1." + i).with(csrf())).andExpect(redirectedUrl("/login.form?login_error=true"));
		}
		// The right password from yet another address is still refused, so the failures were
		// counted together rather than per forwarded address.
		mvc.perform(post("/login").param("username", name).param("password", "Right12345").param("j_mode", "local")
				.header("X-Forwarded-For", "10.1.1.10").with(csrf())).andExpect(redirectedUrl("/login.form?login_error=true"));
	}

	@Test
	void userWithoutUsernameIsNotSaved() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/userform.form").session(session));
		// An empty username re-shows editUser.jsp, with errors set on userForm.
		mvc.perform(post("/admin/userform.form").param("user.username", "").param("user.email", "x@localhost")
				.param("selectedHospital", "1").session(session).with(csrf()))
				.andExpect(forwardedUrl("editUser.jsp"))
				.andExpect(model().attribute("userForm", org.hamcrest.Matchers.hasProperty("errors", org.hamcrest.Matchers.notNullValue())));
	}

	@Test
	void deletionCheckCountsThePatientsOfTheUser() throws Exception {
		// A new user owns no patients, so the count is 0, and a message is still returned for the
		// confirmation.
		mvc.perform(get("/admin/getpatientswithuser.form").param("username", newUser(unique("del"), "Del12345").getUsername()).session(loginAdmin()))
				.andExpect(jsonPath("$.patientListSize").value(0)).andExpect(jsonPath("$.message").exists());
	}

	@Test
	void supportingStaffIsSavedAndReported() throws Exception {
		User boss = newUser(unique("boss"), "Boss12345");
		User staff = newUser(unique("staff"), "Staff12345");
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/supportingStaff.form").param("userId", boss.getId().toString()).session(session))
				.andExpect(forwardedUrl("/admin/editSupportingStaff.jsp"));
		mvc.perform(post("/admin/supportingStaff.form").param("userId", boss.getId().toString())
				.param("supportingStaffIds", staff.getId().toString()).session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andExpect(flash().attribute("staffInfoSaved", true));
		// The saved staff member is the only entry in the boss's supporting staff, which is why
		// the first item from the iterator is compared.
		assertEquals(staff.getUsername(), users().loadUserById(boss.getId()).getSupportingStaffs().iterator().next().getUsername());
		mvc.perform(get("/admin/supportingStaffReport.form").session(session)).andExpect(forwardedUrl("supportingStaffReport.jsp"))
				.andExpect(model().attribute("usersList", org.hamcrest.Matchers.not(org.hamcrest.Matchers.empty())));
	}

	@Test
	void usersAreImportedFromACsvFileAndCanLogIn() throws Exception {
		String name = unique("csv");
		// Field ten, EMDT, becomes ROLE_EMDT. The second row differs in field nine, NOWHERE
		// instead of LOCAL, and is the one counted as failed, since the first row's user is
		// stored.
		String csv = name + ",Dr,Ann,,Smith,,ann@localhost,Import123,LOCAL,EMDT,,true\n"
				+ name + "x,,Bob,,Jones,,bob@localhost,Import123,NOWHERE,EMDT,,true\n";
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/importUsers.form").session(session)).andExpect(forwardedUrl("/admin/importUsers.jsp"));
		ImportResult result = (ImportResult) mvc.perform(multipart("/admin/importUsers.form")
				.file(new MockMultipartFile("file", "users.csv", "text/csv", csv.getBytes())).session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andReturn().getFlashMap().get("importResult");
		assertEquals(1, result.getSucceeded());
		assertEquals(1, result.getFailed());
		assertEquals("ROLE_EMDT", users().findByUsernames(name).get(0).getRoles().get(0).getValue());
		assertNotNull(login(name, "Import123").getAttribute("webapp"));
	}

	@Test
	void aCsvRowWithoutRolesIsImported() throws Exception {
		String name = unique("csv");
		// The row stops after field nine with no role field, and it still counts as one success.
		ImportResult result = (ImportResult) mvc.perform(multipart("/admin/importUsers.form")
				.file(new MockMultipartFile("file", "users.csv", "text/csv", (name + ",,Ann,,Smith,,ann@localhost,Import123,LOCAL\n").getBytes()))
				.session(loginAdmin()).with(csrf())).andExpect(status().is3xxRedirection()).andReturn().getFlashMap().get("importResult");
		assertEquals(1, result.getSucceeded());
		assertEquals(1, users().findByUsernames(name).size());
	}

	@Test
	void directoryUsersAreListedAndTheSelectedOneImported() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/importldapUsers.form").session(session)).andExpect(forwardedUrl("importLDAPUsers.jsp"));
		List<User> listed = (List<User>) session.getAttribute("ldapUserList");
		assertThat(listed.stream().map(User::getUsername).collect(Collectors.toList()), hasItem("ghopper"));
		// An import with no userIds selected reports noUserSelected.
		mvc.perform(get("/admin/importldapUsers.form").param("importLdapUsers", "true").session(session))
				.andExpect(request().attribute("importProblem", "noUserSelected"));
		// The selected directory id is stored as the user's external id, and the user is flagged
		// as a directory user.
		mvc.perform(get("/admin/importldapUsers.form").param("importLdapUsers", "true").param("userIds", "S-1-5-21-1002").session(session))
				.andExpect(request().attribute("successMessage", "importSuccessfull"));
		User imported = users().findByUsernames("ghopper").get(0);
		assertEquals("S-1-5-21-1002", imported.getExternalLdapId());
		assertTrue(imported.isLdapUser());
	}

	@Test
	void directoryUserLogsInWithTheRolesOfItsGroup() throws Exception {
		String hospital = users().findByUsernames("admin").get(0).getHospital().getId().toString();
		// j_mode=localdirectory sends the login to the directory. The hospital chosen at login is
		// the admin's own.
		MockHttpSession session = (MockHttpSession) mvc.perform(post("/login").param("username", "aturing").param("password", "Enigma1")
				.param("j_mode", "localdirectory").param("currentUserSelectedHospital", hospital).with(csrf()))
				.andExpect(redirectedUrl("/defaultTarget")).andReturn().getRequest().getSession();
		mvc.perform(get("/extendSession.form").session(session));
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		assertEquals("aturing", webapp.getCurrentUser().getUsername());
		// The roles come from the user's directory group, which grants ROLE_EMDT but not
		// ROLE_ADMIN.
		assertTrue(webapp.isAnyRoleGranted("ROLE_EMDT"));
		assertTrue(!webapp.isAnyRoleGranted("ROLE_ADMIN"));
		mvc.perform(post("/login").param("username", "aturing").param("password", "wrong").param("j_mode", "localdirectory")
				.param("currentUserSelectedHospital", hospital).with(csrf())).andExpect(redirectedUrl("/login.form?login_error=true"));
	}

	@Test
	void ldapAccessConnectsADirectoryUserWithItsPassword() throws Exception {
		// LDAPAccess binds on the standard port 389 of the host
		com.unboundid.ldap.listener.InMemoryDirectoryServer directory = DirectoryStandIn.start(389, null);
		WebApp.properties.setProperty("ldap.127.0.0.1.basedn", "ou=emdt-users,ou=groups," + DirectoryStandIn.BASE_DN);
		try {
			// The username is given in mixed case and still connects. A wrong password returns
			// null rather than throwing.
			User user = new LDAPAccess("127.0.0.1").connect("ATuring", "Enigma1");
			assertEquals("Alan Turing", user.getNickname());
			assertEquals(null, new LDAPAccess("127.0.0.1").connect("aturing", "wrong"));
		} finally {
			WebApp.properties.remove("ldap.127.0.0.1.basedn");
			// The server on port 389 is started only for this test, so it is shut down here.
			directory.shutDown(true);
		}
	}

	@Test
	void directoryLoginAndPasswordMailWorkAfterTheConfigurationIsSaved() throws Exception {
		java.util.Properties settings = WebApp.properties;
		try {
			MockHttpSession admin = loginAdmin();
			mvc.perform(get("/admin/configuration.form").session(admin)).andExpect(forwardedUrl("/admin/configuration.jsp"));
			// After a configuration is saved, the directory login and the reset mail must still
			// work. This shows the earlier settings survive the save.
			mvc.perform(post("/admin/configuration.form").param("key", unique("cfg.")).param("value", "v").session(admin).with(csrf()))
					.andExpect(flash().attribute("successMsg", "configuration Saved Successfully"));
			String hospital = users().findByUsernames("admin").get(0).getHospital().getId().toString();
			mvc.perform(post("/login").param("username", "aturing").param("password", "Enigma1").param("j_mode", "localdirectory")
					.param("currentUserSelectedHospital", hospital).with(csrf())).andExpect(redirectedUrl("/defaultTarget"));
			String name = unique("cfg");
			newUser(name, "Cfg12345");
			mvc.perform(post("/requestpassword.form").param("checkBy", "username").param("username", name).with(csrf()))
					.andExpect(request().attribute("message", "success"));
			// The reset mail must carry a link with a tkn parameter.
			assertTrue(AccountsTest.mailTo(name + "@localhost", "http://localhost:8080/ralvovio/resetpassword.form").contains("tkn="));
		} finally {
			WebApp.properties = settings;
		}
	}

	@Test
	void importLeavesAUserOfTheSameNameWithoutDirectoryIdAsStored() throws Exception {
		String hospital = users().findByUsernames("admin").get(0).getHospital().getId().toString();
		MockHttpSession directory = (MockHttpSession) mvc.perform(post("/login").param("username", "aturing").param("password", "Enigma1")
				.param("j_mode", "localdirectory").param("currentUserSelectedHospital", hospital).with(csrf()))
				.andExpect(redirectedUrl("/defaultTarget")).andReturn().getRequest().getSession();
		mvc.perform(get("/extendSession.form").session(directory));
		User stored = users().findByUsernames("aturing").get(0);
		// The stored row for the directory user loses its external id before the import runs.
		stored.setExternalLdapId(null);
		users().saveOrUpdate(stored);
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/admin/importldapUsers.form").session(session));
		mvc.perform(get("/admin/importldapUsers.form").param("importLdapUsers", "true").param("userIds", "S-1-5-21-1003").session(session))
				.andExpect(request().attribute("successMessage", "importSuccessfull"));
		// The import reports success yet leaves that row without an external id. A user already
		// stored under the same name is not linked to the directory entry.
		assertEquals(null, users().findByUsernames("aturing").get(0).getExternalLdapId());
	}

	@Test
	void usersAreExportedAsXml() throws Exception {
		MockHttpSession session = loginAdmin();
		mvc.perform(post("/admin/exportUsers.form").session(session).with(csrf()))
				.andExpect(forwardedUrl("/admin/exportUsers.jsp")).andExpect(request().attribute("exportProblem", "noUserSelected"));
		String admin = users().findByUsernames("admin").get(0).getId().toString();
		// A null forwarded URL means the XML is written straight to the response as a download
		// named users.xml, not rendered through a JSP.
		String xml = mvc.perform(post("/admin/exportUsers.form").param("userIds", admin).session(session).with(csrf()))
				.andExpect(forwardedUrl(null)).andExpect(header().string("Content-Disposition", "attachment; filename=\"users.xml\""))
				.andReturn().getResponse().getContentAsString();
		assertTrue(xml.contains("admin"), xml);
	}

	/**
	 * JUnit's Assertions has no matcher form, so this delegates to Hamcrest's MatcherAssert for
	 * the check at 604.
	 */
	private static <T> void assertThat(T actual, org.hamcrest.Matcher<? super T> matcher) {
		org.hamcrest.MatcherAssert.assertThat(actual, matcher);
	}
}
