/*
 * Static date helpers: parsing and formatting with a given pattern, moving a Calendar to the start
 * or end of its day, week or month, adding days, counting the days between two dates, and testing
 * whether dates fall in or span a range. The shared formats are sdf1 for dates as entered on forms
 * (dd/MM/yyyy), sdf3 for date and time (dd/MM/yyyy HH:mm) and timeFormat for times (HH:mm).
 * The shared formats are SynchronizedDateFormats, so any thread can use them directly; the methods
 * themselves build their own formats.
 */
package com.ralvovio.util;

import com.ralvovio.entities.calendar.DateRange;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarUtils {

	private static final String DATE_PATTERN = "dd/MM/yyyy";
	private static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm";
	private static final String TIME_PATTERN = "HH:mm";

	/** Dates as entered on forms and search screens: dd/MM/yyyy. */
	public static SynchronizedDateFormat sdf1 = new SynchronizedDateFormat(DATE_PATTERN);

	/** Date and time: dd/MM/yyyy HH:mm. */
	public static SynchronizedDateFormat sdf3 = new SynchronizedDateFormat(DATE_TIME_PATTERN);

	/** Time of day: HH:mm. */
	public static SynchronizedDateFormat timeFormat = new SynchronizedDateFormat(TIME_PATTERN);

	private CalendarUtils() {
	}

	/** Parses the text with the pattern, e.g. parseDate("31/12/2020", "dd/MM/yyyy"). */
	public static Date parseDate(String date, String pattern) throws ParseException {
		if (date == null) {
			throw new ParseException("No date to parse", 0);
		}
		return new SimpleDateFormat(pattern).parse(date.trim());
	}

	/** Formats the date with the pattern; a null date gives an empty string. */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Parses a date entered as dd/MM/yyyy. */
	public static Date stringToDate(String date) throws ParseException {
		return parseDate(date, DATE_PATTERN);
	}

	/** The date the given number of days after the date (before it for a negative number). */
	public static Date dateAfterSpecifiedDays(int days, Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/**
	 * Whole days from start to end, negative when end is before start. A daylight-saving change in
	 * between does not shorten or lengthen the count.
	 */
	public static int durationInDays(Date start, Date end) {
		TimeZone zone = TimeZone.getDefault();
		long startMillis = start.getTime() + zone.getOffset(start.getTime());
		long endMillis = end.getTime() + zone.getOffset(end.getTime());
		return (int) TimeUnit.MILLISECONDS.toDays(endMillis - startMillis);
	}

	/** True when the date lies in the range, both ends included; false for a null date. */
	public static boolean dateWithinRange(Date date, Date start, Date end) {
		if (date == null || start == null || end == null) {
			return false;
		}
		return !date.before(start) && !date.after(end);
	}

	/**
	 * True when the period from first to last spans the range: it starts before the range and ends
	 * after it.
	 */
	public static boolean datesSpanRange(Date first, Date last, Date start, Date end) {
		if (first == null || last == null || start == null || end == null) {
			return false;
		}
		return first.before(start) && last.after(end);
	}

	/** The range from the first to the last moment of the date's day. */
	public static DateRange getStartAndEndDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		DateRange range = new DateRange();
		setStartOfDay(cal);
		range.setStart(cal.getTime());
		setEndOfDay(cal);
		range.setEnd(cal.getTime());
		return range;
	}

	/** Moves the calendar to 00:00:00.000 of its day. */
	public static void setStartOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/** Moves the calendar to 23:59:59.999 of its day. */
	public static void setEndOfDay(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
	}

	/** Moves the calendar back to the start of the calendar's first day of the week. */
	public static void setStartOfWeek(Calendar cal) {
		while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		setStartOfDay(cal);
	}

	/** Moves the calendar forward to the end of the last day of its week. */
	public static void setEndOfWeek(Calendar cal) {
		int lastDayOfWeek = (cal.getFirstDayOfWeek() + 5) % 7 + 1;
		while (cal.get(Calendar.DAY_OF_WEEK) != lastDayOfWeek) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		setEndOfDay(cal);
	}

	/** Moves the calendar to the start of the first day of its month. */
	public static void setStartOfMonth(Calendar cal) {
		cal.set(Calendar.DAY_OF_MONTH, 1);
		setStartOfDay(cal);
	}

	/** Moves the calendar to the end of the last day of its month. */
	public static void setEndOfMonth(Calendar cal) {
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		setEndOfDay(cal);
	}
}
