/*
 * Works out the days between a start date and a test date and grades them "normal", "warn" or
 * "breach" against a breach limit and a warning window. It also records the breach date, which is
 * the start date plus the breach limit in days. Both constructors end in calculate. The string
 * constructor parses dd/MM/yyyy and sets code "error", leaving the dates null, when either string
 * is blank or cannot be parsed.
 */
package com.ralvovio.emdt;

import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Value object representing breach status
 */
public class BreachStatus {
	
	private Date startDate;
	private Date testDate;
	private Date breachDate;
	
	private int warnWithinDays;
	private int breachDays;
	private String code;
	private int daysSinceStart;
	
	private static final Logger log = LoggerFactory.getLogger(BreachStatus.class);
	private static final String PATTERN = "dd/MM/yyyy";

	public BreachStatus(Date startDate, Date testDate, int warnWithinDays, int breachDays) {
		this.startDate = startDate;
		this.testDate = testDate;
		this.warnWithinDays = warnWithinDays;
		this.breachDays = breachDays;
		calculate();
	}

	public BreachStatus(String startDate, String testDate, int warnWithinDays, int breachDays) {
		if(StringUtils.isEmpty(startDate) || StringUtils.isEmpty(testDate)) {
			code = "error";
			log.debug("blank date");
		} else {
			try {
				this.startDate = CalendarUtils.parseDate(startDate, "dd/MM/yyyy");
				this.testDate = CalendarUtils.parseDate(testDate, PATTERN);
				this.warnWithinDays = warnWithinDays;
				this.breachDays = breachDays;
				calculate();
			} catch(ParseException e) {
				log.warn("Unable to calculate breach", e);
				code = "error";
			}
		}
	}

	private void calculate() {
		// Starts from "normal" so that a breachTest result of 0 needs no case.
		code = "normal";
		daysSinceStart = CalendarUtils.durationInDays(startDate, testDate); 
		switch(breachTest(daysSinceStart, breachDays, warnWithinDays)) {
		case 1: code = "warn"; break;
		case 2: code = "breach"; break;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.getStartDate());
		// The breach date is the start date plus breachDays calendar days; for example, 01/01/yyyy
		// plus 31 gives 01/02/yyyy.
		cal.add(Calendar.DATE, this.breachDays);
		this.breachDate=cal.getTime();
	}

	/**
	 * Returns 2 for a breach, 1 for a warning and 0 otherwise; with breach 31 and warnWithin 7, a
	 * duration of 24 gives 0, 25 to 31 give 1, and 32 gives 2.
	 */
	private static int breachTest(int duration, int breach, int warnWithin) {
		if(duration > breach) {
			return 2;
		} else if(duration > breach - warnWithin) {
			return 1;
		}
		return 0;
	}

	public int getBreachDays() {
		return breachDays;
	}

	public String getCode() {
		return code;
	}

	public int getDaysSinceStart() {
		return daysSinceStart;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getTestDate() {
		return testDate;
	}

	public int getWarnWithinDays() {
		return warnWithinDays;
	}

	public Date getBreachDate() {
		return breachDate;
	}

	public void setBreachDate(Date breachDate) {
		this.breachDate = breachDate;
	}
	
}
