/*
 * EscalationEvent data access contract with one added lookup that finds an event by its title.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.util.DataAccessObject;

public interface EscalationEventDAO extends DataAccessObject<EscalationEvent>{

	public EscalationEvent getEscalationEventByEventTitle(String eventTitle);

}
