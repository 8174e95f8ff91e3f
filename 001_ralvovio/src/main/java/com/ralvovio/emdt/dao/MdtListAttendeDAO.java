/*
 * MdtListAttendeeDetails data access contract that adds deletion of one attendee record by its
 * Integer id.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.event.MdtListAttendeeDetails;
import com.ralvovio.util.DataAccessObject;

public interface MdtListAttendeDAO extends
		DataAccessObject<MdtListAttendeeDetails> {
	
	public void deletebyId(Integer attendeeId);
	
}
