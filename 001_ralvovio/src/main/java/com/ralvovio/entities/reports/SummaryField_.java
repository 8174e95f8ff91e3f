/*
 * JPA static metamodel for SummaryField, exposing the id and fieldName properties as typed
 * attributes and name constants for criteria queries.
 */
package com.ralvovio.entities.reports;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SummaryField.class)
public abstract class SummaryField_ {
    
    public static final String ID = "id";
    public static final String FIELD_NAME = "fieldName";
    
    public static volatile EntityType<SummaryField> class_;
    public static volatile SingularAttribute<SummaryField, Integer> id;
    public static volatile SingularAttribute<SummaryField, String> fieldName;

}
