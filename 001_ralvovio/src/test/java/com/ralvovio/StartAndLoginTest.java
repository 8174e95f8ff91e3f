/*
 * The start and the login jobs: the context comes up with its beans, the login page is shown, a
 * right password lands where LoginController sends it with the session modules in place, a wrong
 * one returns to the login page, the session keep-alive answers and logout ends the session. The
 * login page has the hospitals a directory login chooses from.
 */
package com.ralvovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.webapp.WebApp;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * These tests share the static context and MockMvc of WebAppTestSupport, which are built once when
 * the class loads. A change made to the database by one test (as the UPDATE below) therefore stays
 * in place for the tests that run after it.
 */
class StartAndLoginTest extends WebAppTestSupport {

	@Test
	void contextStartsWithWebServicesAndSettingsFromDatabase() {
		assertNotNull(context.getBean("emdtWebService"));
		assertNotNull(context.getBean("licenceService"));
		// The mail sender's host and port must equal those of the GreenMail server that
		// WebAppTestSupport starts on localhost:3025, or the mails that other tests read from it
		// would never arrive there.
		assertEquals("localhost", ((org.springframework.mail.javamail.JavaMailSenderImpl) context.getBean("getJavaMailSender")).getHost());
		assertEquals(3025, ((org.springframework.mail.javamail.JavaMailSenderImpl) context.getBean("getJavaMailSender")).getPort());
	}

	@Test
	void loginPageShowsMessageAndLicenceDays() throws Exception {
		// The login message is set straight in the shared database over JDBC. Closing the
		// connection at the end of the try block also closes the statement made from it.
		try (java.sql.Connection c = java.sql.DriverManager.getConnection(DB_URL + "emdt", "emdt", "emdt")) {
			c.createStatement().executeUpdate("UPDATE emdt_properties SET property_value = 'Welcome. Support: support@emdt.local'"
					+ " WHERE property_key = 'emdt_login_Screen_Message'");
		}
		// expiresInDays is 0 because no licence is installed. The expected message shows that the
		// page turns the plain address in the stored text into a mailto link, with the address as
		// the link text.
		mvc.perform(get("/login.form"))
				.andExpect(forwardedUrl("/login.jsp"))
				.andExpect(request().attribute("expiresInDays", 0))
				.andExpect(request().attribute("loginScreenMessage",
						"Welcome. Support: <a href='mailto:support@emdt.local'>support@emdt.local</a>"));
	}

	@Test
	void loginPageHasTheHospitalsOfADirectoryLogin() throws Exception {
		// hospitalsList is read from the servlet context, not from the request, so it is an
		// application-wide attribute. Each entry is cast to Hospitals.
		List<?> hospitals = (List<?>) mvc.perform(get("/login.form")).andExpect(forwardedUrl("/login.jsp"))
				.andReturn().getRequest().getServletContext().getAttribute("hospitalsList");
		// Only the presence of the LOCAL hospital is checked, the code that the users of other
		// tests belong to. Other rows may be there too.
		assertTrue(hospitals.stream().anyMatch(h -> "LOCAL".equals(((Hospitals) h).getHospitalCode())));
	}

	@Test
	void rightPasswordLandsOnLicenceScreenWithSessionModules() throws Exception {
		// csrf() adds a valid token, without which the security chain refuses the POST.
		// j_mode=local picks the local login, not the directory one. The session taken from the
		// request holds the authentication for the later requests.
		MockHttpSession session = (MockHttpSession) mvc.perform(post("/login").param("username", "admin")
				.param("password", "admin").param("j_mode", "local").with(csrf()))
				.andExpect(redirectedUrl("/defaultTarget")).andReturn().getRequest().getSession();
		// No licence is shipped, so the landing sends the administrator to the licence screen.
		mvc.perform(get("/defaultTarget").session(session)).andExpect(redirectedUrl("admin/index.form"));
		// webapp, emdt and calendar are all in the session once /defaultTarget has been requested
		// with it after the login.
		WebApp webapp = (WebApp) session.getAttribute("webapp");
		assertEquals("admin", webapp.getCurrentUser().getUsername());
		assertTrue(webapp.isAnyRoleGranted("ROLE_ADMIN"));
		assertEquals("admin", ((EMDTApplication) session.getAttribute("emdt")).getCurrentUser().getUsername());
		assertNotNull(session.getAttribute("calendar"));
	}

	@Test
	void wrongPasswordReturnsToLoginWithError() throws Exception {
		MockHttpSession session = (MockHttpSession) mvc.perform(post("/login").param("username", "admin")
				.param("password", "wrong").param("j_mode", "local").with(csrf()))
				.andExpect(redirectedUrl("/login.form?login_error=true")).andReturn().getRequest().getSession();
		// A refused login leaves no webapp in the session.
		assertNull(session.getAttribute("webapp"));
		// The same session is still unauthenticated, so /defaultTarget forwards to the login form
		// instead of redirecting.
		mvc.perform(get("/defaultTarget").session(session)).andExpect(forwardedUrl("/login.form"));
	}

	@Test
	void keepAliveAndLogout() throws Exception {
		// loginAdmin has already requested /extendSession.form once. The call below checks that
		// the answer is JSON with a lastAccessed field.
		MockHttpSession session = loginAdmin();
		mvc.perform(get("/extendSession.form").session(session)).andExpect(jsonPath("$.lastAccessed").exists());
		// Logout takes a POST with a CSRF token. It redirects with ?logout and invalidates the
		// mock session, which the next line checks.
		mvc.perform(post("/logout.form").session(session).with(csrf())).andExpect(redirectedUrl("/login.form?logout"));
		assertTrue(session.isInvalid());
	}
}
