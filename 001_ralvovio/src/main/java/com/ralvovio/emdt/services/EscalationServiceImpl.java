/*
 * Spring service that passes escalation and escalation-event persistence straight through to two
 * DAOs. It also runs an escalation's referral query, scoped to the virtual hospital. Every method
 * except executeEscalationQuery is a one-line delegation and holds no state of its own.
 * executeEscalationQuery first asks HospitalsService for the virtual hospital and then hands that
 * hospital's id to the escalation DAO.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.EscalationDAO;
import com.ralvovio.emdt.dao.EscalationEventDAO;
import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.ReferralDetails;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see com.ralvovio.emdt.dao.EscalationDAO
 * 
 */
@Service("escalationService")
public class EscalationServiceImpl implements EscalationService {


	@Autowired
	private EscalationDAO escalationDao;

	@Autowired
	private EscalationEventDAO escalationEventDao;
	
	/**
	 * Used only by executeEscalationQuery, to find the virtual hospital whose id scopes the query.
	 */
	@Autowired
	private HospitalsService hospitalsService;
	
	
	
	@Override
	public Escalation load(Integer id) {
		
		return  escalationDao.load(id);
	}
	@Override
	public void delete(Escalation escalation) {
		escalationDao.delete(escalation);
	}
	@Override
	public List<Escalation> list() {
		return escalationDao.list();
	}


	@Override
	public void merge(Escalation escalation) {
		escalationDao.merge(escalation);
	}



	@Override
	public void save(Escalation escalation) {
			// Goes through the DAO's merge, so save and merge take the same path here.
			escalationDao.merge(escalation);
			
	}


	
	@Override
	public Escalation getEscalationByEvent(Integer escalationEventId) {
		return escalationDao.getEscalationByEvent(escalationEventId);
	}


	@Override
	public EscalationEvent getEscalationEventByEventTitle(String eventTitle) {
			return escalationEventDao.getEscalationEventByEventTitle(eventTitle);
	}
	
	

	@Override	
	public void saveEscalationEvent(EscalationEvent eve){
		
		escalationEventDao.save(eve);
	}

	@Override
	public List<EscalationEvent> listescalationEvents() {
		return escalationEventDao.list();
	}
	
	@Override
	public EscalationEvent loadEscalationEvent(Integer escalationEventId) {
		
		return  escalationEventDao.load(escalationEventId);
	}
	@Override
	public void deleteEscalationEvent(EscalationEvent eve) {
		escalationEventDao.delete(eve);
	}
	@Override
	public void mergeEscalationEvent(EscalationEvent eve)
	{
		escalationEventDao.merge(eve);
	}
	/**
	 * Runs the escalation query against the virtual hospital; empty list if there is none
	 */
	@Override
	public List<ReferralDetails> executeEscalationQuery(Escalation escalation) {
		Hospitals vh;
		vh = hospitalsService.getVirtualHospital();
		// When no virtual hospital exists, the query is skipped and callers get an empty,
		// modifiable list rather than null.
		if (vh == null) {
			return new ArrayList<ReferralDetails>();
		} else {
			return escalationDao.executeEscalationQuery(escalation, vh.getId());
		}
	}
}
