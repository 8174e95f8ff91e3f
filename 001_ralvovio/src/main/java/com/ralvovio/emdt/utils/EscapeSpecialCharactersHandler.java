/*
 * Escapes text for use inside a single-quoted SQL literal by doubling every single quote, and logs
 * the result at debug level.
 */
package com.ralvovio.emdt.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscapeSpecialCharactersHandler {
	
	private static final Logger log = LoggerFactory.getLogger(EscapeSpecialCharactersHandler.class);

	/**
	 * <p>
	 * Generates a sql string that enables escaping of single quotes.
	 * </p>
	 * 
	 * @param str
	 * @return String
	 */
	public static String generateValidSqlToken(String str) {
		// "O'Brien" becomes "O''Brien", and every other character passes through unchanged. str
		// must be non-null, since its length is read directly.
		StringBuffer sqlToken = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if ("'".equals("" + str.charAt(i))) {
				sqlToken.append("''");
			} else {
				sqlToken.append(str.charAt(i));
			}
		}
		log.debug("generated sql token: " + sqlToken);
		return sqlToken.toString();
	}
}
