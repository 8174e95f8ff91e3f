/*
 * Embeddable recurrence rule whose parts (frequency, end type, count, until, interval and the BY
 * lists) are all kept as strings and mapped to recur_ columns. toString assembles them into a
 * semicolon-separated KEY=VALUE rule in iCalendar RRULE style. parseUntil reformats a
 * day/month/year date string into compact year-month-day digits.
 */
package com.ralvovio.entities.event;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Object to contain recurrence information.
 */
@Embeddable
public class Recurrence implements Serializable {

	/**
	 * Generated Serial Version ID.
	 */
	private static final long serialVersionUID = -6786007927222249126L;
	/**
	 * Shared by every parseUntil call on this instance, which resets its pattern each time;
	 * SimpleDateFormat is not thread-safe, so one Recurrence must not run parseUntil from two
	 * threads at once.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat();

	private String frequency;
	private String endType;
	private String count;
	private String until;
	private String interval;
	private String byDay;
	private String byYearDay;
	private String byMonthDay;
	private String byWeekNo;
	private String byMonth;

	/**
	 * The parameters run alphabetically, not in field order, so callers must pass byDay, byMonth
	 * and so on in exactly this sequence.
	 */
	public Recurrence(String byDay, String byMonth, String byMonthDay, String byWeekNo, String byYearDay, String count, String frequency, String interval, String until, String endType) {
		this.byDay = byDay;
		this.byMonth = byMonth;
		this.byMonthDay = byMonthDay;
		this.byWeekNo = byWeekNo;
		this.byYearDay = byYearDay;
		this.count = count;
		this.frequency = frequency;
		this.interval = interval;
		this.until = until;
		this.endType = endType;
	}

	/**
	 * Defaults give a rule that repeats every day with no end.
	 */
	public Recurrence() {
		/*
		 * Defaults
		 */
		this.frequency = "DAILY";
		this.endType = "none";
		this.interval = "1";
	}

	@Column(name = "recur_byDay")
	public String getByDay() {
		return byDay;
	}
	public void setByDay(String byDay) {
		this.byDay = byDay;
	}

	@Column(name = "recur_byMonth")
	public String getByMonth() {
		return byMonth;
	}
	public void setByMonth(String byMonth) {
		this.byMonth = byMonth;
	}

	@Column(name = "recur_byMonthDay")
	public String getByMonthDay() {
		return byMonthDay;
	}
	public void setByMonthDay(String byMonthDay) {
		this.byMonthDay = byMonthDay;
	}

	@Column(name = "recur_byWeekNo")
	public String getByWeekNo() {
		return byWeekNo;
	}
	public void setByWeekNo(String byWeekNo) {
		this.byWeekNo = byWeekNo;
	}

	@Column(name = "recur_byYearDay")
	public String getByYearDay() {
		return byYearDay;
	}
	public void setByYearDay(String byYearDay) {
		this.byYearDay = byYearDay;
	}

	@Column(name = "recur_count")
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}

	@Column(name = "recur_frequency")
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	@Column(name = "recur_interval")
	public String getInterval() {
		return interval;
	}
	public void setInterval(String interval) {
		this.interval = interval;
	}

	@Column(name = "recur_until")
	public String getUntil() {
		return until;
	}
	public void setUntil(String until) {
		this.until = until;
	}

	@Column(name = "recur_endType")
	public String getEndType() {
		return endType;
	}
	public void setEndType(String endType) {
		this.endType = endType;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		// The default instance gives "FREQ=DAILY;INTERVAL=1"; with endType "count", count "5" and
		// byDay "MO,WE" it gives "FREQ=DAILY;COUNT=5;INTERVAL=1;BYDAY=MO,WE". until is written
		// as UNTIL only when endType is "date" and until is not null.
		StringBuilder sb = null;
		sb = new StringBuilder("FREQ=" + frequency);

		// COUNT is added only when endType equals "count"; a null endType adds nothing.
		if (!"date".equals(endType)) {
			if ("count".equals(endType)) {
				// A null count is printed as the text "null".
				sb.append(";COUNT=" + count);
			}
		} else if (until != null) {
			sb.append(";UNTIL=" + until);
		}
		// Null parts are left out, so a rule built with the all-argument constructor may lack
		// INTERVAL.
		if (interval != null) {
			sb.append(";INTERVAL=" + interval);
		}

		if (byDay != null) {
			sb.append(";BYDAY=" + byDay);
		}
		if (byYearDay != null) {
			sb.append(";BYYEARDAY=" + byYearDay);
		}
		if (byMonthDay != null) {
			sb.append(";BYMONTHDAY=" + byMonthDay);
		}
		if (byWeekNo != null) {
			sb.append(";BYWEEKNO=" + byWeekNo);
		}
		if (byMonth != null) {
			sb.append(";BYMONTH=" + byMonth);
		}

		return sb.toString();
	}

	/**
	 * Parses orig as dd/MM/yyyy and re-formats it as yyyyMMdd, using the same default time zone
	 * both ways so the day does not shift. Text that does not match throws ParseException, and
	 * lenient parsing can roll an out-of-range day into the next month.
	 */
	public String parseUntil(String orig) throws ParseException {
		Date d = null;
		sdf.applyPattern("dd/MM/yyyy");

		d = sdf.parse(orig);
		sdf.applyPattern("yyyyMMdd");

		return sdf.format(d);
	}

}
