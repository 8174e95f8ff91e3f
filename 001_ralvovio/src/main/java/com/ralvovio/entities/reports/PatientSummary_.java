/*
 * JPA static metamodel for PatientSummary, giving typed attributes and matching name constants for
 * criteria queries. It shows that summaryForms is an ordered list of SummaryForm, createdBy
 * references a User, and guid is a plain string property.
 */
package com.ralvovio.entities.reports;

import com.ralvovio.entities.User;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PatientSummary.class)
public abstract class PatientSummary_ {
    
    public static final String ID = "id";
    public static final String SUMMARY_FORMS = "summaryForms";
    public static final String TITLE = "title";
    public static final String CREATED_BY = "createdBy";
    public static final String GUID = "guid";
    
    public static volatile EntityType<PatientSummary> class_;
    public static volatile SingularAttribute<PatientSummary, Integer> id;
    /**
     * List-valued, so criteria code must join through it rather than call get on it as a single
     * value.
     */
    public static volatile ListAttribute<PatientSummary, SummaryForm> summaryForms;
    public static volatile SingularAttribute<PatientSummary, String> title;
    public static volatile SingularAttribute<PatientSummary, User> createdBy;
    
    public static volatile SingularAttribute<PatientSummary, String> guid;

}
