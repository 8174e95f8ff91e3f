/*
 * Decodes query strings that the pages send obscured: such a request carries the marker "en=t"
 * and, beside it, its real parameters as one Base64 block. RequestUtils strips the marker and
 * hands the rest here to get back the plain "name=value&name=value" text.
 */
package com.ralvovio.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptionUtil {

	private EncryptionUtil() {

	}

	/**
	 * The text may still be URL-encoded and may keep the '&amp;' that joined it to the marker, so
	 * it is URL-decoded and trimmed of separators first; a '+' that URL-decoding turned into a
	 * space is restored. Both the standard and the URL-safe Base64
	 * alphabets are accepted, with or without padding; the bytes are read as UTF-8. Text that is
	 * not Base64 throws IllegalArgumentException.
	 */
	public static String decode(String encoded) {
		String text = URLDecoder.decode(encoded, StandardCharsets.UTF_8).trim();
		int start = 0;
		int end = text.length();
		while (start < end && (text.charAt(start) == '&' || text.charAt(start) == '?')) {
			start++;
		}
		while (end > start && text.charAt(end - 1) == '&') {
			end--;
		}
		text = text.substring(start, end).replace(' ', '+').replace('-', '+').replace('_', '/');
		byte[] bytes = Base64.getDecoder().decode(text);
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
