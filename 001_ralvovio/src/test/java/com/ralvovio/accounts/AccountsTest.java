/*
 * The public account jobs: forgotten password (a reset link by mail), the reset through that link,
 * the request for a login account (an application link by mail) and the application itself, and
 * hiding the password-expiry banner. Each job runs through the dispatcher and the security chain;
 * the mails are read from the SMTP server of the tests.
 */
package com.ralvovio.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralvovio.WebAppTestSupport;
import com.ralvovio.entities.User;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.services.UserService;

import jakarta.mail.internet.MimeMessage;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.icegreen.greenmail.util.GreenMailUtil;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Drives the public account pages and a few signed-in pages through the shared MockMvc of
 * WebAppTestSupport, then checks the forwards, the request and flash attributes, the stored users
 * and the mails caught by the test SMTP server. The helpers make users with random names, so the
 * tests can share one database and one mail server without clashing. Tokens are cut out of the
 * links in mail bodies and sent back to the pages with a session that carries state from the GET
 * to the POST. Tests that change WebApp.properties put the old value or object back in finally
 * blocks, because those settings are static and every later test reads them.
 */
class AccountsTest extends WebAppTestSupport {

	static String unique(String prefix) {
		// Ten hex digits of a dash-free random UUID follow the prefix, so "acc" gives a name such
		// as "acc3f9a0c12be", and each run makes new usernames and addresses.
		return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
	}

	/** Stores an enabled user of the LOCAL hospital with the given password and no roles. */
	static User newUser(String username, String password) {
		UserService users = context.getBean("userService", UserService.class);
		// The password is stored encoded by the context's own passwordEncoder bean, so a later
		// login through the form can check it.
		User u = new User(username, context.getBean("passwordEncoder", PasswordEncoder.class).encode(password), true, true, true, true, null);
		u.setEmail(username + "@localhost");
		u.setForename("Test");
		u.setSurname(username);
		// The hospital is taken from the seeded admin user.
		u.setHospital(users.findByUsernames("admin").get(0).getHospital());
		users.saveOrUpdate(u);
		// The user is read back by name, so the caller gets the stored entity that later steps use
		// for its guid and hospital.
		return users.findByUsernames(username).get(0);
	}

	/** Waits for the next mail to the address and returns its body. */
	/** The first mail to the address whose body holds the given text (other tests mail the same addresses). */
	static String mailTo(String address, String containing) throws Exception {
		// Polls up to 50 times at 100 ms, giving a mail about five seconds to arrive before the
		// test fails.
		for (int i = 0; i < 50; i++) {
			for (MimeMessage m : smtp.getReceivedMessages()) {
				// Undoes quoted-printable soft line breaks and the encoded equals sign, so a link
				// split or encoded in the body, such as "tkn=3DAb12", reads whole as "tkn=Ab12"
				// for token().
				String body = GreenMailUtil.getBody(m).replace("=\r\n", "").replace("=3D", "=");
				// Recipients are matched by substring and an empty text matches any body, so a
				// unique address alone picks the mail.
				if (Arrays.stream(m.getAllRecipients()).anyMatch(a -> a.toString().contains(address)) && body.contains(containing)) {
					return body;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no mail to " + address);
	}

	static String token(String body, String page) {
		// The page name, any run of non-space characters, then "tkn=" and letters or digits:
		// "resetpassword.form?action=resetpassword&tkn=Ab12" yields "Ab12"; on no match the
		// assertion shows the whole body.
		Matcher m = Pattern.compile(Pattern.quote(page) + "[^\\s]*tkn=([0-9A-Za-z]+)").matcher(body);
		assertTrue(m.find(), body);
		return m.group(1);
	}

	@Test
	void forgottenPasswordMailsALinkThatResetsThePassword() throws Exception {
		String name = unique("acc");
		newUser(name, "Old12345");
		// the mail goes to the notification host (emdt.notification.smtp.host), not webapp.smtp.host
		String host = com.ralvovio.webapp.WebApp.properties.getProperty("webapp.smtp.host");
		com.ralvovio.webapp.WebApp.properties.setProperty("webapp.smtp.host", "nohost.invalid");
		try {
			mvc.perform(post("/requestpassword.form").param("checkBy", "username").param("username", name).with(csrf()))
					.andExpect(forwardedUrl("requestpassword.jsp")).andExpect(request().attribute("message", "success"));
		} finally {
			com.ralvovio.webapp.WebApp.properties.setProperty("webapp.smtp.host", host);
		}
		// The reset link is read from the first mail sent to this test's unique address.
		String tkn = token(mailTo(name + "@localhost", ""), "resetpassword.form");

		MockHttpSession session = new MockHttpSession();
		// The GET with the token puts the token's user into this session, and the POST below has
		// to reuse the same session.
		mvc.perform(get("/resetpassword.form").param("action", "resetpassword").param("tkn", tkn).session(session))
				.andExpect(forwardedUrl("/resetpassword.jsp"));
		assertEquals(name, ((User) session.getAttribute("user")).getUsername());
		// Taken before the POST, so the stored change date must fall at or after it.
		Date resetAt = new Date();
		mvc.perform(post("/resetpassword.form").param("tkn", tkn).param("password", "New12345").session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andExpect(flash().attributeExists("successMsg"));
		// A session holding "webapp" shows that the form login with the new password went through.
		assertNotNull(login(name, "New12345").getAttribute("webapp"));
		// the password age (password.expiry.age) counts from the reset
		assertTrue(!context.getBean("userService", UserService.class).findByUsernames(name).get(0).getDatePasswordLastChanged().before(resetAt));
	}

	@Test
	void forgottenPasswordOfAnUnknownUserIsRefused() throws Exception {
		mvc.perform(post("/requestpassword.form").param("checkBy", "email").param("email", unique("nobody") + "@localhost").with(csrf()))
				.andExpect(forwardedUrl("requestpassword.jsp")).andExpect(request().attribute("message", (Object) null))
				.andExpect(request().attribute("errorMsg", org.hamcrest.Matchers.startsWith("Invalid email")));
	}

	@Test
	void resetLinkWithAWrongCheckDigitIsRefused() throws Exception {
		// A made-up token must be turned away with a "suspicious URL" message on the reset page.
		mvc.perform(get("/resetpassword.form").param("action", "resetpassword").param("tkn", "abcdef12345678").session(new MockHttpSession()))
				.andExpect(forwardedUrl("/resetpassword.jsp"))
				.andExpect(request().attribute("errMsg", org.hamcrest.Matchers.containsString("suspicious URL")));
	}

	@Test
	void accountRequestMailsALinkToAnApplicationThatCreatesADisabledUser() throws Exception {
		String email = unique("applicant") + "@localhost";
		mvc.perform(post("/loginapplication.form").param("email", email).param("name", "Applicant").with(csrf()))
				.andExpect(forwardedUrl("loginapplication.jsp")).andExpect(request().attribute("message", "success"));
		String tkn = token(mailTo(email, ""), "applyforaccount.form");

		MockHttpSession session = new MockHttpSession();
		// The link from the mail opens the application form with a non-empty hospital list and
		// puts a user with the applicant's address into the session.
		mvc.perform(get("/applyforaccount.form").param("tkn", tkn).session(session))
				.andExpect(forwardedUrl("applyforlogin.jsp")).andExpect(request().attribute("errMsg", (Object) null))
				.andExpect(request().attribute("hospList", org.hamcrest.Matchers.not(org.hamcrest.Matchers.empty())));
		assertEquals(email, ((User) session.getAttribute("user")).getEmail());
		String name = unique("appl");
		// The LOCAL hospital code is the seeded one that is checked on the stored user below.
		mvc.perform(post("/applyforaccount.form").param("username", name).param("password", "Apply1234").param("forename", "Ann")
				.param("surname", "Applicant").param("hospitalCode", "LOCAL").session(session).with(csrf()))
				.andExpect(status().is3xxRedirection()).andExpect(flash().attributeExists("successMsg"));
		User stored = context.getBean("userService", UserService.class).findByUsernames(name).get(0);
		assertFalse(stored.isEnabled());
		assertEquals("LOCAL", stored.getHospital().getHospitalCode());
		// The admin mail is found by the new username, since every application mails the same
		// admin address.
		assertTrue(mailTo("admin@localhost", name).contains(name));
	}

	@Test
	void accountRequestWithoutAnAddressIsRefused() throws Exception {
		mvc.perform(post("/loginapplication.form").param("email", "").param("name", "Nobody").with(csrf()))
				.andExpect(forwardedUrl("loginapplication.jsp")).andExpect(request().attribute("errorMsg", "please enter a valid email address."));
	}

	@Test
	void accountRequestWithAMalformedAddressIsNotReportedAsSent() throws Exception {
		// The doubled @ must leave "message" unset, so the page does not report the mail as sent.
		mvc.perform(post("/loginapplication.form").param("email", "ann@@localhost").param("name", "Ann").with(csrf()))
				.andExpect(forwardedUrl("loginapplication.jsp")).andExpect(request().attribute("message", (Object) null))
				.andExpect(request().attribute("errorMsg", org.hamcrest.Matchers.notNullValue()));
	}

	/** The current month's row of the log-ins report (general report task 6): distinct users that logged in. */
	private static int loginsThisMonth(MockHttpSession session) throws Exception {
		// The model's "results" is an array of rows, each itself an Object[].
		Object[] rows = (Object[]) mvc.perform(get("/emdt/generalReports.form").param("task", "6").session(session))
				.andExpect(forwardedUrl("/emdt/generalReportsView.jsp")).andReturn().getModelAndView().getModel().get("results");
		// The last row is read as the current month and its third column is parsed from text, so a
		// row ending in "7" gives 7.
		return Integer.parseInt((String) ((Object[]) rows[rows.length - 1])[2]);
	}

	@Test
	void loginIsCountedByTheLoginsReport() throws Exception {
		MockHttpSession admin = loginAdmin();
		int before = loginsThisMonth(admin);
		String name = unique("cnt");
		newUser(name, "Count1234");
		login(name, "Count1234");
		// Only an increase is checked, because other tests' log-ins are counted as well; the new
		// user had never logged in before.
		assertTrue(loginsThisMonth(admin) > before);
	}

	@Test
	void userEditsOwnDetailsWithoutTheRolePart() throws Exception {
		String name = unique("own");
		User user = newUser(name, "Own12345");
		MockHttpSession session = login(name, "Own12345");
		mvc.perform(get("/referrals/userform.form").param("userId", user.getGuid()).session(session)).andExpect(forwardedUrl("editUser.jsp"));
		// No role fields are posted, so the saved user's roles must stay empty.
		mvc.perform(post("/referrals/userform.form").param("user.username", name).param("user.surname", "Changed").param("user.email", name + "@localhost")
				.param("user.enabled", "true").param("selectedHospital", user.getHospital().getId().toString()).session(session).with(csrf()))
				.andExpect(flash().attribute("msg", "User " + name + " has been saved"));
		User stored = context.getBean("userService", UserService.class).findByUsernames(name).get(0);
		assertEquals("Changed", stored.getSurname());
		assertTrue(stored.getRoles().isEmpty());
	}

	@Test
	void userWithAnExpiringPasswordLogsInWhenTheWarningAgeIsLeftEmpty() throws Exception {
		String name = unique("exp");
		User user = newUser(name, "Exp12345");
		user.setPasswordCanExpire(true);
		// Expiry is switched on and saved before the login, so the login reads it from storage.
		context.getBean("userService", UserService.class).saveOrUpdate(user);
		java.util.Properties settings = WebApp.properties;
		// A clone replaces the static settings, so these two changes never touch the original
		// object, which finally puts back.
		WebApp.properties = (java.util.Properties) settings.clone();
		WebApp.properties.setProperty("password.expiry.age", "90");
		WebApp.properties.setProperty("password.warning.age", "");
		try {
			assertNotNull(login(name, "Exp12345").getAttribute("webapp"));
		} finally {
			WebApp.properties = settings;
		}
	}

	@Test
	void passwordExpiryBannerIsHidden() throws Exception {
		MockHttpSession session = loginAdmin();
		((WebApp) session.getAttribute("webapp")).getCurrentUser().setRemainingDaysPwdExpiryWarning(5);
		mvc.perform(get("/admin/hidePwdExpiryWarning.form").session(session)).andExpect(status().isOk()).andExpect(forwardedUrl(null));
		assertEquals(0, ((WebApp) session.getAttribute("webapp")).getCurrentUser().getRemainingDaysPwdExpiryWarning());
	}
}
