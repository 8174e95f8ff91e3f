/*
 * Checks a Date by formatting it as zero-padded "dd/MM/yyyy", in the default time zone, and
 * validating that text with Apache Commons DateValidator.
 */
package com.ralvovio.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.validator.routines.DateValidator;

public class ValidationUtils {

	private static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

	public static boolean isValidDate(Date date) {
		Calendar c = GregorianCalendar.getInstance();
		c.setTime(date);

		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		String mm = Integer.toString(m);
		String dd = Integer.toString(d);

		DateValidator validator = DateValidator.getInstance();
		// Day 5 of month 3 becomes "05/03/" followed by the year; Calendar months are zero-based,
		// hence the +1 above.
		String value = (d < 10 ? "0" + dd : dd) + "/" + (m < 10 ? "0" + mm : mm) + "/" + c.get(Calendar.YEAR);
		return validator.validate(value, ValidationUtils.DEFAULT_DATE_FORMAT) == null ? false : true;
	}

}
