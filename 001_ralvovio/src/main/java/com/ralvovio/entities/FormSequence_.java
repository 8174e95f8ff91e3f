/*
 * JPA static metamodel for FormSequence, listing seven attributes with their Java types: id,
 * increment and currentValue as Integer, and name, prefix, suffix and formatMask as String. The
 * provider assigns the volatile fields once the persistence unit starts; until then they are null,
 * so only the string constants can be used earlier.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("deprecation")
@StaticMetamodel(FormSequence.class)
public abstract class FormSequence_ {
  
  public final static String ID = "id";
  public final static String NAME = "name";
  public final static String PREFIX = "prefix";
  public final static String SUFFIX = "suffix";
  public final static String INCREMENT = "increment";
  public final static String CURRENT_VALUE = "currentValue";
  public final static String FORMAT_MASK = "formatMask";
  
  public static volatile EntityType<FormSequence> class_;
  public static volatile SingularAttribute<FormSequence, Integer> id;  
  public static volatile SingularAttribute<FormSequence, String> name;
  public static volatile SingularAttribute<FormSequence, String> prefix;
  public static volatile SingularAttribute<FormSequence, String> suffix;
  public static volatile SingularAttribute<FormSequence, Integer> increment;
  public static volatile SingularAttribute<FormSequence, Integer> currentValue;
  public static volatile SingularAttribute<FormSequence, String> formatMask;

}
