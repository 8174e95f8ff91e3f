/*
 * JPA static metamodel for EscalationEvent: the provider fills the volatile attribute fields when
 * the persistence unit starts, and the string constants give the same attribute names for typed
 * criteria queries or name-based lookups.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EscalationEvent.class)
public abstract class EscalationEvent_ {
  
  public static final String ID = "id";
  public static final String TITLE = "title";
  public static final String QUERY = "query";
  
  public static volatile EntityType<EscalationEvent> class_;
  public static volatile SingularAttribute<EscalationEvent, Integer> id;
  public static volatile SingularAttribute<EscalationEvent, String> title;
  public static volatile SingularAttribute<EscalationEvent, String> query;

}
