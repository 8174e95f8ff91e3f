/*
 * JPA static metamodel for FieldMatch; op is typed Integer here while the entity exposes a
 * primitive int, and the string constants name the four persistent attributes for criteria or
 * name-based queries. The provider fills the volatile fields at startup.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FieldMatch.class)
public abstract class FieldMatch_ {
  public static final String ID = "id";
  public static final String FIELD_NAME = "fieldName";
  public static final String OP = "op";
  public static final String VALUE = "value";

  
  public static volatile EntityType<FieldMatch> class_;
  public static volatile SingularAttribute<FieldMatch, Integer> id;
  public static volatile SingularAttribute<FieldMatch, String> fieldName;
  public static volatile SingularAttribute<FieldMatch, Integer> op;
  public static volatile SingularAttribute<FieldMatch, String> value;
}
