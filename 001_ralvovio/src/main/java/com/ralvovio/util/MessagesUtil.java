/*
 * Resolves localized message texts through the Spring application context and the current thread's
 * locale. It also fills numbered '{n}' placeholders with string arguments.
 */
package com.ralvovio.util;

import java.util.Locale;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Util class to provide utility methods for getting message from message files.
 * 
 * Messages are resolved through the Spring application context; if a
 * message cannot be resolved, null is returned.
 * 
 * 
 */
public class MessagesUtil {

	private static final Logger log = LoggerFactory.getLogger(MessagesUtil.class);

	/**
	 * Gets the message based on resource bundle and the {@code key} passed
	 * 
	 * @param key: eg. paitient.creationsuccess.text
	 * @return
	 */
	public static String getMessage(String key) {
		ApplicationContext ctx = SpringApplicationContext.getCONTEXT();
		try {

			MessageSource messageSource = ctx;
			Locale userLocale = LocaleContextHolder.getLocale();
			String[] args = {};
			// The key is resolved with an empty argument array. An unresolvable key, or any other
			// exception such as a missing context, is logged and yields null.
			String s = messageSource.getMessage(key, args, userLocale);
			return s;

		} catch (Exception ioEx) {

			log.error("Problem while loading message property file", ioEx);

		}
		return null;

	}

	/**
	 * Provides way to load internationalized messages handling parameters
	 * 
	 * @param key used to lookup the message for the appropriate locale and message type
	 * @param args
	 * @return
	 */
	public static String getMessage(String key, String... args) {
		log.debug("Getting the message value for :: " + key);
		// Delegates to the single-argument overload; a call that passes only a key also binds to
		// that overload rather than this one.
		String message = getMessage(key);
		if (message == null) {
			// A missing message is reported as inline text rather than null, so callers always get
			// a string back.
			return "Error: missing message for key '" + key + "'";
		}
		// loop for each params provided
		for (int i = 0; i < args.length; i++) {
			// get the index of each parameter.
			int index = message.indexOf("{"+i+"}");
			if (index != -1) {
				// Replaces every '{i}' in the message, and quoteReplacement keeps any '$' or '\'
				// in the argument literal. For example, 'Saved {0} of {1}' with '3' and '5' gives
				// 'Saved 3 of 5'.
				message = message.replaceAll("\\{"+i+"\\}", Matcher.quoteReplacement(args[i]));
			}
		}

		return message;
	}
}
