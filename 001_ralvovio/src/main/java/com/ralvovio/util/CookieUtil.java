/*
 * Writes long-lived preference cookies (such as the login mode and the hospital chosen at the
 * last login) so the login page can offer the same choice next time. Values are URL-encoded so
 * that spaces and separators survive the cookie header.
 */
package com.ralvovio.util;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletResponse;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class CookieUtil {

	/**
	 * One year, in seconds.
	 */
	private static final int COOKIE_MAX_AGE = 60 * 60 * 24 * 365;

	private CookieUtil() {

	}

	/**
	 * Adds a cookie valid for the whole site for one year. It is left readable by page scripts,
	 * which may preselect the login choices from it. A null value is stored as an empty string.
	 */
	public static void setCookie(HttpServletResponse response, String name, String value) {
		String encoded = value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
		Cookie cookie = new Cookie(name, encoded);
		cookie.setPath("/");
		cookie.setMaxAge(COOKIE_MAX_AGE);
		response.addCookie(cookie);
	}
}
