/*
 * JPA static metamodel for Escalation, giving criteria queries typed handles and string names for
 * its six persistent attributes; the provider assigns the volatile fields at startup, so they stay
 * null until then.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("deprecation")
@StaticMetamodel(Escalation.class)
public abstract class Escalation_ {
  
  public static final String ID = "id";
  public static final String TITLE = "title";
  public static final String DAYS = "days";
  public static final String ENABLED = "enabled";
  public static final String RECEPIENTS = "recepients";
  public static final String EVENT = "event";
  
  public static volatile EntityType<Escalation> class_;
  public static volatile SingularAttribute<Escalation, Integer> id;  
  public static volatile SingularAttribute<Escalation, String> title;
  public static volatile SingularAttribute<Escalation, Integer> days;
  public static volatile SingularAttribute<Escalation, Boolean> enabled;
  /**
   * A ListAttribute rather than a SingularAttribute because recepients is mapped as an ordered
   * many-to-many list of User.
   */
  public static volatile ListAttribute<Escalation, User> recepients;
  public static volatile SingularAttribute<Escalation, EscalationEvent> event;

}
