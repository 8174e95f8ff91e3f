/*
 * JPA static metamodel for ReferralsDefinition, listing its mapped properties by name and by typed
 * attribute for criteria queries. Lists and maps appear as ListAttribute and MapAttribute with the
 * same key and value types as the getters. The static form list and the transient wrapper list
 * have no entry because they are not mapped.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.reports.PatientSummary;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.MapAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ReferralsDefinition.class)
public abstract class ReferralsDefinition_ {

	/**
	 * Each constant must match a property name derived from the entity's getters, as getFormsSet
	 * gives formsSet; renaming a getter means changing its constant and attribute here as well.
	 */
	public static final String ID = "id";

	public static final String TITLE = "title";

	public static final String SPECIALITY = "speciality";

	public static final String PUBLISHED = "published";

	public static final String CLINICIANS = "clinicians";

	public static final String FORMS_SET = "formsSet";

	public static final String HOSPITAL_ID = "hospitalId";

	public static final String GROUP_MAP = "groupMap";

	public static final String GROUP_MAP_ORDER = "groupMapOrder";

	public static final String SUMMARIES = "summaries";

	public static final String FORM_SUMMARY_MAP_ORDER = "formSummaryMapOrder";

	public static final String ORDER_INDEX = "orderIndex";

	public static final String CREATION_DATE = "creationDate";

	public static final String MODIFIED_DATE = "modifiedDate";

	public static final String GUID = "guid";

	/**
	 * These fields stay null until the persistence provider initializes the metamodel, and
	 * volatile makes those writes visible to other threads.
	 */
	public static volatile EntityType<ReferralsDefinition> class_;

	public static volatile SingularAttribute<ReferralsDefinition, Integer> id;

	public static volatile SingularAttribute<ReferralsDefinition, String> title;

	public static volatile SingularAttribute<ReferralsDefinition, String> speciality;

	public static volatile SingularAttribute<ReferralsDefinition, Boolean> published;

	public static volatile ListAttribute<ReferralsDefinition, User> clinicians;

	/**
	 * Typed with a ReferralsDefinitionForms key and a String value, the same as the formsSet map.
	 */
	public static volatile MapAttribute<ReferralsDefinition, ReferralsDefinitionForms, String> formsSet;

	public static volatile SingularAttribute<ReferralsDefinition, Integer> hospitalId;

	public static volatile MapAttribute<ReferralsDefinition, GroupForms, Boolean> groupMap;

	public static volatile MapAttribute<ReferralsDefinition, Integer, Integer> groupMapOrder;

	public static volatile MapAttribute<ReferralsDefinition, PatientSummary, String> summaries;

	public static volatile ListAttribute<ReferralsDefinition, FormSummaryMapOrder> formSummaryMapOrder;

	/**
	 * Integer here follows the getter's type, not the int field.
	 */
	public static volatile SingularAttribute<ReferralsDefinition, Integer> orderIndex;

	public static volatile SingularAttribute<ReferralsDefinition, Date> creationDate;

	public static volatile SingularAttribute<ReferralsDefinition, Date> modifiedDate;

	public static volatile SingularAttribute<ReferralsDefinition, String> guid;

}
