/*
 * Orders PatientInMeetingDTO values by one column picked by name, which the constructor turns into
 * a fieldId through getSortcolumnfieldIdmap and uses as the switch key in compare. The raw
 * Comparator method hands matching pairs to the typed overload. Text values are lowercased and
 * nulls become empty strings before comparing, and direction flips the sign for descending order.
 */
package com.ralvovio.emdt.spring.dto;

import com.ralvovio.util.StringUtils;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

public class PatientInMeetingComparator implements Comparator {

	private int fieldId;
	/**
	 * Only its setter writes this; the constructor keeps the chosen column in fieldId instead.
	 */
	private String sortColumn;
	private boolean ascending = true;
	
	public PatientInMeetingComparator (String sortByColumn,String sortOrder) {
		super();
		if (StringUtils.isEmpty(sortByColumn)){
			this.fieldId = meetingDate;
		} else {
			// A name missing from the map yields null, and unboxing that into the int field throws
			// NullPointerException.
			this.fieldId = getSortcolumnfieldIdmap().get(sortByColumn);
		}
		// Any value other than exactly "asc", such as "ASC" or "desc", makes the order descending;
		// sortOrder must be non-null.
		if (! sortOrder.equals("asc")){
			ascending = false;
		}
	}
	public int compare (Object arg0,Object arg1){
		if (arg0 instanceof PatientInMeetingDTO && arg1 instanceof PatientInMeetingDTO ){
			return compare ((PatientInMeetingDTO) arg0,(PatientInMeetingDTO) arg1);
		} else {
			return -100;
		}
	}
	
	public int compare (PatientInMeetingDTO p1,PatientInMeetingDTO p2){
		switch (fieldId) {
		
		case surname: {
			return direction(standardize(p1.getMeetingItem().getPatientDiscussed().getSurname()).compareTo(standardize(p2.getMeetingItem().getPatientDiscussed().getSurname())));
		}
		case forename: {
			return direction(standardize(p1.getMeetingItem().getPatientDiscussed().getForename()).compareTo(standardize(p2.getMeetingItem().getPatientDiscussed().getForename())));
		}
		case hospnum: {
			return direction(standardize(p1.getMeetingItem().getPatientDiscussed().getHospitalNumber()).compareTo(standardize(p2.getMeetingItem().getPatientDiscussed().getHospitalNumber())));
		}
		case dob: {
			return direction(ObjectUtils.compare(p1.getMeetingItem().getPatientDiscussed().getDateOfBirth(), p2.getMeetingItem().getPatientDiscussed().getDateOfBirth()));
		}
		case speciality: {
			return direction(standardize(p1.getMeeting().getTumourGroup()).compareTo(standardize(p2.getMeeting().getTumourGroup())));
		}
		case meetingDate: {
			// within the same meeting, patients are ordered by surname then forename
			if (p1.getMeeting().getId().equals(p2.getMeeting().getId())){
				// Names are joined surname then forename and compared case-sensitively without
				// direction, so same-meeting rows stay ascending even in descending mode;
				// "Smith"+"Ann" gives "SmithAnn".
				String p1name = p1.getMeetingItem().getPatientDiscussed().getSurname()+p1.getMeetingItem().getPatientDiscussed().getForename();
				String p2name = p2.getMeetingItem().getPatientDiscussed().getSurname()+p2.getMeetingItem().getPatientDiscussed().getForename();
				return p1name.compareTo(p2name);
			} else {
				// Different meetings are compared by date in time order, and a null date
				// sorts first when ascending.
				return direction(ObjectUtils.compare(p1.getMeeting().getDate(), p2.getMeeting().getDate()));
			}
		}
		case hospital: {
			return direction(standardize(p1.getMeeting().getHospital().getHospitalName()).compareTo(standardize(p2.getMeeting().getHospital().getHospitalName())));
		}
		default: {
			return -100;}
		}
	
	}
	/**
	 * These ids are the switch labels in compare and the values in getSortcolumnfieldIdmap, so the
	 * two must change together.
	 */
	public static final int surname = 0;
	public static final int forename = 1;
	public static final int hospnum = 2;
	public static final int dob = 3;
	public static final int speciality = 4;
	public static final int meetingDate = 5;
	public static final int hospital = 6;
	
	public int getFieldId() {
		return fieldId;
	}
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}
	public boolean isAscending() {
		return ascending;
	}
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}
	/**
	 * Lowercasing makes the order case-insensitive; null maps to "" so it sorts before any name.
	 */
	public String standardize (String s){
		if (s == null){
			return "";
		}
		
		return s.toLowerCase();
	}
	public String standardize (Date  d){
		if (d == null){
			return "";
		}
		return d.toString();
	}
	/**
	 * Negates the comparison for descending order, for example -3 becomes 3.
	 */
	private int direction (int val) {
		if (! ascending){
			return (-val);
		} else {
			return(val);
		}
	}
	
	public String getSortColumn() {
		return sortColumn;
	}
	public void setSortColumn(String sortColumn) {
		this.sortColumn = sortColumn;
	}
	
	/**
	 * Builds a new HashMap on each call; keys are case-sensitive, so "Surname" is not found.
	 */
	public static Map<String,Integer> getSortcolumnfieldIdmap(){
		Map<String,Integer> sortcolumnfieldIdmap = new HashMap<String, Integer>();
		sortcolumnfieldIdmap.put("surname", surname);
		sortcolumnfieldIdmap.put("forename", forename);
		sortcolumnfieldIdmap.put("hospnum", hospnum);
		sortcolumnfieldIdmap.put("dob", dob);
		sortcolumnfieldIdmap.put("speciality", speciality);
		sortcolumnfieldIdmap.put("meetingDate", meetingDate);
		sortcolumnfieldIdmap.put("hospital", hospital);
		return sortcolumnfieldIdmap;
	}
}
