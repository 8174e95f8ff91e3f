/*
 * JPA static metamodel for SummaryForm. It covers only the persisted properties id, formFields and
 * formName; the transient filter form id has no attribute.
 */
package com.ralvovio.entities.reports;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SummaryForm.class)
public abstract class SummaryForm_ {
    
    public static final String ID = "id";
    public static final String FORM_FIELDS = "formFields";
    public static final String FORM_NAME = "formName";
    
    public static volatile EntityType<SummaryForm> class_;
    public static volatile SingularAttribute<SummaryForm, Integer> id;
    public static volatile ListAttribute<SummaryForm, SummaryField> formFields;
    public static volatile SingularAttribute<SummaryForm, String> formName;

}
