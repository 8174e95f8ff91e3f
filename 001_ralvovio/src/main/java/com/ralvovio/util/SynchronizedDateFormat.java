package com.ralvovio.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A formatter whose format and parse calls are synchronized, so one instance can be shared by
 * all requests. Every format(Date) and parse(String) overload of DateFormat goes through the two
 * methods overridden here.
 */
public class SynchronizedDateFormat extends SimpleDateFormat {
	public SynchronizedDateFormat(String pattern) {
		super(pattern);
	}
	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}
	@Override
	public synchronized Date parse(String source, ParsePosition pos) {
		return super.parse(source, pos);
	}
}
