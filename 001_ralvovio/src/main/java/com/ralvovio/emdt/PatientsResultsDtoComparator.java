/*
 * Orders patient search result rows by one chosen column. The column and the sort direction are
 * mutable state held on the comparator instance. Callers pick a column through setFieldId, and
 * compare then normalizes both values, compares them and passes the result through direction.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.spring.dto.PatientsResultsDto;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class PatientsResultsDtoComparator implements Comparator {
	
	/**
	 * Holds the column constant in use. It starts at 0, which is SURNAME, so a comparator that was
	 * never set sorts by surname.
	 */
	private int fieldId;
	private boolean ascending=true;
	
	public static final int SURNAME	= 0; 
	public static final int FORENAME	= 1; 
	public static final int NHSNUMBER	= 2; 
	public static final int HOSPITALNUMBER	= 3; 
	public static final int DOB	= 4; 
	public static final int PRIMARY_CLINICIAN	= 5; 
	public static final int STATUS	= 6; 
	public static final int AGE	= 7; 

	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof PatientsResultsDto && o2 instanceof PatientsResultsDto) {
			return compare((PatientsResultsDto)o1,(PatientsResultsDto)o2);
		} else {
			return -100; 
		}
	}
	
	public int compare(PatientsResultsDto p1, PatientsResultsDto p2) {
		switch (fieldId) {
		case SURNAME: return direction(standardize(p1.getPatient_surname()).compareTo(standardize(p2.getPatient_surname())));
		case FORENAME: return direction(standardize(p1.getPatient_forename()).compareTo(standardize(p2.getPatient_forename())));
		case NHSNUMBER: return direction(standardize(p1.getPatient_nhsNumber()).compareTo(standardize(p2.getPatient_nhsNumber())));
		case HOSPITALNUMBER: return direction(standardize(p1.getPatient_hospitalNumber()).compareTo(standardize(p2.getPatient_hospitalNumber())));
		case DOB: return direction(ObjectUtils.compare(p1.getPatient_dateOfBirth(), p2.getPatient_dateOfBirth()));
		// Age is compared by difference, e.g. ages 40 and 35 give 5, so the older row sorts later
		// when ascending.
		case AGE: return direction(p1.getCurrentAge() - p2.getCurrentAge());
		};
		return 0;
	}
 
	/**
	 * Only the sign changes, e.g. 3 becomes -3 when descending, and 0 stays 0 so ties remain ties.
	 */
	private int direction(int val) {
		if(!ascending) {
			return -val;
		} else {
			return val;
		}
		
	}
	public int getFieldId() {
		return fieldId;
	}

	/**
	 * Choosing the column already in use toggles the direction, so repeated calls alternate; a new
	 * column resets to ascending. Since fieldId starts at 0, the first setFieldId(SURNAME) on a
	 * new instance gives descending order.
	 */
	public void setFieldId(int fieldId) {
		// If we are already sorting by this field, reverse the sort order
		if(this.fieldId == fieldId) {
			ascending = !ascending; 
		} else {
			// Else use ascending by default 
			ascending = true; 
		}
		this.fieldId = fieldId;
	}
	
	/**
	 * Null becomes an empty string, which sorts before any non-empty text, and lowercasing makes
	 * the text comparison case-insensitive.
	 */
	public String standardize(String s) {
		if(s==null) return("");
		return s.toLowerCase(); 
	}
	
	public String standardize(Date d) {
		if(d==null) return("");
		return d.toString(); 
	}
	
}
