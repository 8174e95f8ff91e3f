/*
 * Escalation data access contract: finds an escalation by an event id, and runs an escalation's
 * query for a virtual hospital to return ReferralDetails.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.util.DataAccessObject;

import java.util.List;

public interface EscalationDAO extends DataAccessObject<Escalation>{

	public Escalation getEscalationByEvent(Integer id);

	public List<ReferralDetails> executeEscalationQuery(Escalation escalation, int virtualHospitalId);

}
