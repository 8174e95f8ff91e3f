/*
 * Test support: the program's own Spring context (SpringConfig and SpringSecurityConfig, as
 * CustomDispatcherServlet registers them) on the PostgreSQL databases that .ci/run starts, with
 * MockMvc entering at the dispatcher behind the licence filter, through the security filter chain
 * and AuthenticatedUserInitFilter. The schema comes from the entities and the first data from
 * seed.sql, as the start script does. Mails go to an SMTP server on this machine (GreenMail, port
 * 3025 as the settings name it), where a test can read them.
 *
 * The tests run on databases of their own: the program's database names with the suffix that the
 * test run sets (emdt.db.suffix, see the pom), which the persistence units add to their URLs and
 * the driver registered here adds to every other PostgreSQL URL on this machine (the settings'
 * export, report and feed databases, and the tests' own connections).
 */
package com.ralvovio;

import com.ralvovio.webapp.AuthenticatedUserInitFilter;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebAppInitialiser;
import com.ralvovio.webapp.admin.spring.configuration.SpringConfig;
import com.ralvovio.webapp.admin.spring.configuration.SpringSecurityConfig;

import jakarta.servlet.Filter;
import jakarta.servlet.ServletContextEvent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

public abstract class WebAppTestSupport {

	public static final String DB_URL = "jdbc:postgresql://localhost:5432/";

	protected static AnnotationConfigWebApplicationContext context;
	protected static MockMvc mvc;
	protected static final GreenMail smtp = new GreenMail(new ServerSetup(3025, "localhost", ServerSetup.PROTOCOL_SMTP));

	static {
		try {
			Driver postgres = DriverManager.getDriver(DB_URL);
			DriverManager.deregisterDriver(postgres);
			DriverManager.registerDriver(new TestDatabases(postgres));
			smtp.start();
			JPAUtil.getEntityManager().close();
			runScript("emdt", "/seed.sql");
			MockServletContext servletContext = new MockServletContext("src/main/webapp");
			context = new AnnotationConfigWebApplicationContext();
			context.setServletContext(servletContext);
			context.register(SpringConfig.class, SpringSecurityConfig.class);
			context.refresh();
			servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
			new WebAppInitialiser().contextInitialized(new ServletContextEvent(servletContext));
			mvc = MockMvcBuilders.webAppContextSetup(context)
					.addFilters(context.getBean("springSecurityFilterChain", Filter.class), new AuthenticatedUserInitFilter())
					.build();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Hands PostgreSQL's driver each URL on this machine with the test run's database name. */
	private record TestDatabases(Driver postgres) implements Driver {
		private static final String SUFFIX = System.getProperty("emdt.db.suffix", "");

		public Connection connect(String url, Properties info) throws SQLException {
			if (url.startsWith(DB_URL)) {
				String[] database = url.substring(DB_URL.length()).split("(?=\\?)", 2);
				url = DB_URL + database[0] + (database[0].endsWith(SUFFIX) ? "" : SUFFIX) + (database.length > 1 ? database[1] : "");
			}
			return postgres.connect(url, info);
		}

		public boolean acceptsURL(String url) throws SQLException {
			return postgres.acceptsURL(url);
		}

		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
			return postgres.getPropertyInfo(url, info);
		}

		public int getMajorVersion() {
			return postgres.getMajorVersion();
		}

		public int getMinorVersion() {
			return postgres.getMinorVersion();
		}

		public boolean jdbcCompliant() {
			return postgres.jdbcCompliant();
		}

		public Logger getParentLogger() {
			return Logger.getGlobal();
		}
	}

	/** Runs a classpath SQL script of ;-terminated statements on one of the databases. */
	public static void runScript(String database, String resource) throws Exception {
		String sql;
		try (InputStream in = WebAppTestSupport.class.getResourceAsStream(resource)) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection(DB_URL + database, "emdt", "emdt"); Statement st = c.createStatement()) {
			for (String statement : sql.split(";\\s*\\n")) {
				if (!statement.replaceAll("(?m)^--.*$", "").isBlank()) {
					st.execute(statement);
				}
			}
		}
	}

	/** Logs in through the login form and the security chain; the session then holds webapp and emdt. */
	protected static MockHttpSession login(String username, String password) throws Exception {
		MvcResult result = mvc.perform(post("/login").param("username", username).param("password", password)
				.param("j_mode", "local").with(csrf())).andReturn();
		MockHttpSession session = (MockHttpSession) result.getRequest().getSession();
		mvc.perform(get("/extendSession.form").session(session)).andReturn();
		return session;
	}

	protected static MockHttpSession loginAdmin() throws Exception {
		return login("admin", "admin");
	}
}
