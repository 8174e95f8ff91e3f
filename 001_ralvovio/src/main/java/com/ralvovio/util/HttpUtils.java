/*
 * HTTP helpers: the content type to send with a downloaded file, and a server-side log-on to this
 * application itself, used by background jobs that fetch one of its own pages (for example to turn
 * a JSP into a PDF) and need an authenticated session for it. The log-on goes through the normal
 * form login: it fetches the login page for a session and its CSRF token, posts the credentials
 * in local mode and returns the session cookie the server then sets.
 */
package com.ralvovio.util;

import com.ralvovio.webapp.WebApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

public class HttpUtils {

	private static final Logger log = LoggerFactory.getLogger(HttpUtils.class);

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private static final String SESSION_COOKIE = "JSESSIONID";

	/**
	 * Login page and login processing URL, relative to the application root (server.url).
	 */
	private static final String LOGIN_PAGE = "login.form";

	private static final String LOGIN_PROCESSING = "login";

	private static final int TIMEOUT_MILLIS = 60000;

	/**
	 * The hidden CSRF field of the login page, with its attributes in either order.
	 */
	private static final Pattern CSRF_NAME_FIRST = Pattern.compile(
			"name\\s*=\\s*[\"']_csrf[\"'][^>]*?(?:value|content)\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	private static final Pattern CSRF_VALUE_FIRST = Pattern.compile(
			"(?:value|content)\\s*=\\s*[\"']([^\"']*)[\"'][^>]*?name\\s*=\\s*[\"']_csrf[\"']", Pattern.CASE_INSENSITIVE);

	private HttpUtils() {

	}

	/**
	 * Content type for a file extension given without its dot ("pdf", "docx"), looked up in
	 * Spring's table of media types; unknown extensions give application/octet-stream.
	 */
	public static String getMimeTypeFromFileExtension(String fileExtension) {
		if (StringUtils.isEmpty(fileExtension)) {
			return DEFAULT_MIME_TYPE;
		}
		return MediaTypeFactory.getMediaType("file." + fileExtension.toLowerCase())
				.map(MediaType::toString)
				.orElse(DEFAULT_MIME_TYPE);
	}

	/**
	 * Extracts the session id from a cookie header value such as
	 * "JSESSIONID=4A2F...; Path=/emdt; HttpOnly"; null when there is no JSESSIONID in it.
	 */
	public static String getSessionId(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String item = part.trim();
			int eq = item.indexOf('=');
			if (eq > 0 && item.substring(0, eq).trim().equalsIgnoreCase(SESSION_COOKIE)) {
				return item.substring(eq + 1).trim();
			}
		}
		return null;
	}

	/**
	 * Logs on to the application that serves url with the given account and returns the session
	 * cookie of the authenticated session ("JSESSIONID=...; Path=..."), ready for getSessionId.
	 * The application root is the server.url property; when that is not set it is taken from url
	 * as its scheme, host and first path segment. Returns null when the credentials are refused or
	 * the server does not answer as expected.
	 */
	public static String logon(String url, String username, String password) throws IOException {
		String root = getApplicationRoot(url);

		// 1. the login page opens a session and carries the CSRF token for it
		HttpURLConnection page = open(root + LOGIN_PAGE);
		page.setRequestMethod("GET");
		int status = page.getResponseCode();
		String html = readBody(page);
		String sessionCookie = findSessionCookie(page);
		page.disconnect();
		if (status != HttpURLConnection.HTTP_OK || sessionCookie == null) {
			log.error("Unable to open a session at " + root + LOGIN_PAGE + " (status " + status + ")");
			return null;
		}
		String csrfToken = findCsrfToken(html);

		// 2. post the credentials within that session
		StringBuilder form = new StringBuilder();
		appendParameter(form, "username", username);
		appendParameter(form, "password", password);
		appendParameter(form, "j_mode", "local");
		if (csrfToken != null) {
			appendParameter(form, "_csrf", csrfToken);
		}
		HttpURLConnection login = open(root + LOGIN_PROCESSING);
		login.setRequestMethod("POST");
		login.setDoOutput(true);
		login.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		login.setRequestProperty("Cookie", SESSION_COOKIE + "=" + getSessionId(sessionCookie));
		byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
		try (OutputStream out = login.getOutputStream()) {
			out.write(body);
		}
		status = login.getResponseCode();
		String location = login.getHeaderField("Location");
		// the session id changes on login (session fixation protection); without a new cookie
		// the original session is the authenticated one
		String authenticatedCookie = findSessionCookie(login);
		readBody(login);
		login.disconnect();

		boolean redirected = status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER
				|| status == HttpURLConnection.HTTP_MOVED_PERM || status == 307 || status == 308;
		if (!redirected || location == null || location.contains("error")) {
			log.error("Log on as " + username + " to " + root + " failed (status " + status + ", location " + location + ")");
			return null;
		}
		return authenticatedCookie != null ? authenticatedCookie : sessionCookie;
	}

	/**
	 * server.url (with a trailing '/'), or the scheme, authority and first path segment of url.
	 */
	private static String getApplicationRoot(String url) {
		String root = WebApp.properties != null ? WebApp.properties.getProperty("server.url") : null;
		if (StringUtils.isEmpty(root)) {
			URI uri = URI.create(url);
			String path = uri.getPath() == null ? "" : uri.getPath();
			int second = path.indexOf('/', 1);
			String contextPath = second > 0 ? path.substring(0, second) : "";
			root = uri.getScheme() + "://" + uri.getRawAuthority() + contextPath;
		}
		return root.endsWith("/") ? root : root + "/";
	}

	private static HttpURLConnection open(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setUseCaches(false);
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		return connection;
	}

	/**
	 * The Set-Cookie header that carries the session id, or null.
	 */
	private static String findSessionCookie(HttpURLConnection connection) {
		// header names are case-insensitive, and the map keeps them as the server sent them
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String cookie : header.getValue()) {
					if (getSessionId(cookie) != null) {
						return cookie;
					}
				}
			}
		}
		return null;
	}

	private static String findCsrfToken(String html) {
		Matcher matcher = CSRF_NAME_FIRST.matcher(html);
		if (matcher.find()) {
			return matcher.group(1);
		}
		matcher = CSRF_VALUE_FIRST.matcher(html);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return null;
	}

	private static void appendParameter(StringBuilder form, String name, String value) {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
	}

	/**
	 * Reads the response body (or the error body for error statuses) as UTF-8, so the connection
	 * can be reused; an empty string when there is none.
	 */
	private static String readBody(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			return "";
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			stream.transferTo(buffer);
			return buffer.toString(StandardCharsets.UTF_8);
		}
	}
}
