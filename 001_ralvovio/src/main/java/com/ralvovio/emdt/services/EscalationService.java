/*
 * Declares storage operations for escalations and for escalation events as two parallel sets: load
 * by id, list, save, merge and delete for each. An escalation can also be found by its event's id,
 * and an event by its title.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Escalation;
import com.ralvovio.entities.EscalationEvent;
import com.ralvovio.entities.ReferralDetails;

import java.util.List;

public interface EscalationService {

  Escalation load(Integer id);

  void delete(Escalation escalation);

  List<Escalation> list();

  void merge(Escalation escalation);

  void save(Escalation esc);

  /**
   * Load Escalation By Event Id
   * @param eventId
   * @return
   */
  Escalation getEscalationByEvent(Integer eventId);

  /**
   *  Get the EscalationEvent by the eventTitle
   * @param eventTitle
   * @return
   */
  EscalationEvent getEscalationEventByEventTitle(String eventTitle);
  
  /**
   * save the EscalationEvent
   * @param escalationEvent
   */
  void saveEscalationEvent(EscalationEvent escalationEvent);
  
  /**
   * fetches list of all EscalationEvents.
   * @return List<EscalationEvent>
   */
  List<EscalationEvent> listescalationEvents();
  
  /**
   * Loads the current EscalationEvent by its id.
   * @param id
   * @return
   */
  EscalationEvent loadEscalationEvent(Integer id);
  
  /**
   * Deletes current EscalationEvent
   * @param escalationEvent
   */
  void deleteEscalationEvent(EscalationEvent escalationEvent);
  
  /**
   * merges current Escalation Event 
   * @param escalationEvent
   */
  void mergeEscalationEvent(EscalationEvent escalationEvent);
  
  /**
   * The only operation that returns referral details rather than escalation data; it takes a whole
   * Escalation, not an id.
   */
  List<ReferralDetails> executeEscalationQuery(Escalation esc);

}
