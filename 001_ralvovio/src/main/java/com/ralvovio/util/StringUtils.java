/*
 * Static string helpers: emptiness checks delegated to Apache Commons Lang, English ordinal
 * suffixes, extraction of email addresses from text and replacement of characters XML 1.0 does not
 * allow.
 */
package com.ralvovio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private StringUtils() {
		
	}
	public static boolean isEmpty(String val) {
		return org.apache.commons.lang3.StringUtils.isEmpty(val);
	}
	public static boolean isNotEmpty(String val) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(val);
	}
	
	public static String getPrefixNumber(Integer number) {
		// Checks 11 to 13 first because they take "th" despite ending in 1 to 3; for example 112
		// gives "th", while 21 gives "st" and 103 gives "rd".
		int lastTwoDigits = number % 100;
		if (lastTwoDigits >= 11 && lastTwoDigits <= 13) {
		    return "th";
		}
		int lastdigit = number % 10;
		if (lastdigit == 1) {
		    return "st";
		}else if (lastdigit == 2) {
		    return "nd";
		}else if (lastdigit == 3) {
		    return "rd";
		} 
		
		// Also covers zero and negative numbers, because their remainders are never 1, 2 or 3.
		return "th" ;
	}
	/**
	 * Get email addresses in String
	 * 
	 * @param text
	 * @return
	 */
	public static ArrayList<String> getEmailAddressesInString(String text) {
		ArrayList<String> emails = new ArrayList<String>();

		Matcher matcher = Pattern.compile(
				"[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}")
				.matcher(text);
		while (matcher.find()) {
			emails.add(matcher.group());
		}
		return emails;
	}
	
	  public static String getSanitizedXmlValues(String inputString) {
		  // Any character outside tab, CR, LF and the XML 1.0 allowed ranges, including surrogate
		  // pairs for supplementary characters, is replaced with one space.
		  String xml10pattern = "[^\t\r\n -\ud7ff\ue000-\ufffd\ud800\udc00-\udbff\udfff]";
		  inputString = inputString.replaceAll(xml10pattern, " ");
		  try {
			inputString = new String(inputString.getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		  return inputString;
	  }
}
