/*
 * Turns an HL7 text value into HTML. The whole string is first HTML-escaped. Then each backslash
 * escape sequence and each '~' is swapped for HTML markup. Each markup template holds '::' where
 * the enclosed text goes: the part before it replaces the sequence, and the part after it replaces
 * the next \N\ marker. Templates with nothing after '::' are plain substitutions and look for no
 * closing marker.
 */
package com.ralvovio.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hl7HtmlUtil {

	/**
	 * Marks the return to normal text after a formatted section.
	 */
	private static final String NORMAL_TEXT_STARTS = "\\N\\";

	/**
	 * Escape sequence followed by a hexadecimal value.
	 */
	private static final String XDDD = "\\Xddd\\";

	private static final String HIGHLIGHTING = "\\H\\";

	private static final String NEXT_LINE = "~";

	private static final String REPETITION_SEPERATOR = "\\R\\";
	
	private static final String SUBCOMPONENT_SEPERATOR = "\\T\\";
	
	private static final String COMPONENT_SEPERATOR = "\\S\\";
	
	private static final String FIELD_SEPERATOR = "\\F\\";
	
	private static final String ZTAB = "\\ZTAB\\";

	private static final String ZHIU = "\\ZHIU\\";

	private static final String ZHI = "\\ZHI\\";

	private static final String ZU = "\\ZU\\";

	private static final String ZIU = "\\ZIU\\";

	private static final String ZI = "\\ZI\\";

	private static final String ZHU = "\\ZHU\\";

	/**
	 * The text before '::' replaces \H\ and the text after it replaces the following \N\, so for
	 * example '<b>' opens and '</b>' closes.
	 */
	private static final String HIGHLIGHTING_HTML = "<b>::</b>";

	/**
	 * This template has no '::', so splitting it yields one part and '~' becomes '<br/>' with no
	 * closing marker searched for.
	 */
	private static final String NEXT_LINE_HTML = "<br/>";

	private static final String REPETITION_SEPERATOR_HTML = "~::~";
	
	private static final String SUBCOMPONENT_SEPERATOR_HTML = "&::&";
	
	private static final String COMPONENT_SEPERATOR_HTML = "^::^";
	
	private static final String FIELD_SEPERATOR_HTML = "|::|";

	private static final String ZTAB_HTML = "<blockquote>::</blockquote>";

	private static final String ZHIU_HTML = "<b><i><u>::</u></i></b>";

	private static final String ZHI_HTML = "<b><i>::</i></b>";

	private static final String ZU_HTML = "<u>::</u>";

	private static final String ZIU_HTML = "<i><u>::</u></i>";

	private static final String ZI_HTML = "<i>::</i>";

	private static final String ZHU_HTML = "<b><u>::</u></b>";

	private static final Logger log = LoggerFactory.getLogger(Hl7HtmlUtil.class);
	
	/**
	 * This methode take the hl7 message as a input and convert it into the html format.
	 * @param message
	 * @return String in html format
	 */
	public static String convertHl7ToHtml(String message) {

		log.debug("Convert the hl7 message to html format starts.");

		// Escaping runs before any tags are inserted, so the markup added below is not escaped.
		// Backslashes and '~' are left untouched, so the sequences can still be found.
		message = escapeHtml(message);

		// The map is rebuilt on every call and keeps insertion order, so '~' is handled before
		// any template that inserts a '~' of its own.
		Map<String, String> escapeSequenceMap = new LinkedHashMap<String, String>();
		escapeSequenceMap.put(NEXT_LINE, NEXT_LINE_HTML);
		escapeSequenceMap.put(ZHU, ZHU_HTML);
		escapeSequenceMap.put(ZI, ZI_HTML);
		escapeSequenceMap.put(ZIU, ZIU_HTML);
		escapeSequenceMap.put(ZU, ZU_HTML);
		escapeSequenceMap.put(ZHI, ZHI_HTML);
		escapeSequenceMap.put(ZHIU, ZHIU_HTML);
		escapeSequenceMap.put(ZTAB, ZTAB_HTML);
		escapeSequenceMap.put(FIELD_SEPERATOR, FIELD_SEPERATOR_HTML);
		escapeSequenceMap.put(COMPONENT_SEPERATOR, COMPONENT_SEPERATOR_HTML);
		escapeSequenceMap.put(SUBCOMPONENT_SEPERATOR, SUBCOMPONENT_SEPERATOR_HTML);
		escapeSequenceMap.put(REPETITION_SEPERATOR, REPETITION_SEPERATOR_HTML);
		escapeSequenceMap.put(HIGHLIGHTING, HIGHLIGHTING_HTML);
		// For this key the text up to \N\ is read as hexadecimal and written in decimal between
		// two spaces; for example, 1F between the sequence and \N\ becomes ' 31 '.
		escapeSequenceMap.put(XDDD, " :: ");

		for (String key : escapeSequenceMap.keySet()) {
			String htmlvalue = escapeSequenceMap.get(key);
			// A template like '<u>::</u>' splits into '<u>' and '</u>'. One without '::' gives a
			// single element, and the empty end tells replace() not to look for \N\.
			String[] arrayStr = htmlvalue.split("::");
			if (arrayStr.length == 2) {
				message = replace(message, key, arrayStr[0], arrayStr[1]);
			} else {
				message = replace(message, key, arrayStr[0], "");
			}
		}
		log.debug("Convert the hl7 message to html format ends.");

		return message;
	}

	/**
	 * Returns null for null input; otherwise it copies the text one character at a time, replacing
	 * the five HTML-special characters with entities.
	 */
	public static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * This method replaces the occurrences of key in s with start at 
	 * begin and end at the following normal text marker.
	 * @param s
	 * @param key
	 * @param start
	 * @param end
	 * @return
	 */
	private static String replace(String s, String key, String start, String end) {
		log.debug("Replacing the key with html tags starts.");
		
		if (s.equals("")) {
			return "";
		}
		String res = "";
		int i = s.indexOf(key, 0);
		int lastpos = 0;
		// Example with key \H\, start '<b>' and end '</b>' on 'a\H\bold\N\c': the key is found at
		// 1 and res becomes 'a<b>'. Then \N\ is found at 8, 'bold</b>' is appended, lastpos moves
		// to 11, and the tail gives 'a<b>bold</b>c'.
		while (i != -1) {
			res += s.substring(lastpos, i) + start;
			i += key.length();
			lastpos = i;
			// An empty end means a plain swap, so the search resumes right after the key and no
			// text is consumed up to \N\.
			if (!end.equals("")) {
				i = s.indexOf(NORMAL_TEXT_STARTS, lastpos);
				if (i == -1) {
					i = s.length();
				}
				
				if(key.equals(XDDD)){
					try{
						res += Integer.parseInt(s.substring(lastpos, i),16) + end;
					}
					catch(NumberFormatException ne){
						// Text that is not valid hexadecimal is copied unchanged before the
						// closing part.
						res += s.substring(lastpos, i) + end;
					}
				}else{
					res += s.substring(lastpos, i) + end;
				}
				// Skips the \N\ marker itself so it does not appear in the output.
				lastpos = Math.min(i + NORMAL_TEXT_STARTS.length(), s.length());
			}
			i = s.indexOf(key, lastpos);
		}
		// Copies whatever follows the last match; when there is no match this is the whole input.
		res += s.substring(lastpos);
		log.debug("Replacing the key with html tags ends.");
		
		return res;
	}
}
