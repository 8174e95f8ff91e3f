/*
 * Orders result DTOs so that those found in the given meeting collection come first, treating all
 * others, and any two inside, as equal.
 */
package com.ralvovio.emdt;

import com.ralvovio.emdt.spring.dto.PatientsResultsDto;

import java.util.Collection;
import java.util.Comparator;

public class PatientsInMeetingComparator implements Comparator<PatientsResultsDto>{

	private Collection<PatientsResultsDto> patientsInMeeting = null;
	
	public  PatientsInMeetingComparator( Collection<PatientsResultsDto> patientsInMeeting) {
		this.patientsInMeeting = patientsInMeeting;
		
	}
	
	/**
	 * Membership uses the collection's contains, so it depends on the DTO's equals; a null
	 * collection makes every pair equal.
	 */
	@Override
	public int compare(PatientsResultsDto p1, PatientsResultsDto p2) {
		boolean p1Present = false;
		boolean p2Present = false;
		if(patientsInMeeting!=null) {
			if(patientsInMeeting.contains(p1)) {
				p1Present = true;
			}
			if (patientsInMeeting.contains(p2)) {
				p2Present = true;
		  }
		}
		if(p1Present && p2Present) {
			return 0;
		} else if (p1Present){
			return -1;
		} else if (p2Present) {
			return 1;
		} else {
		return 0;
		}
	}

}
