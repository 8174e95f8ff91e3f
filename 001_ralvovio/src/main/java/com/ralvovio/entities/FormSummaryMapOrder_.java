/*
 * JPA static metamodel for FormSummaryMapOrder covering its eight persistent attributes, with the
 * primary key exposed as formSummaryId rather than id. The transient getters for form existence,
 * filter form id and summary guid have no entries here because they are not mapped. The constants
 * repeat the attribute names as strings for criteria or name-based queries, while the provider
 * fills the volatile fields at startup.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormSummaryMapOrder.class)
public abstract class FormSummaryMapOrder_ {
  public static final String FORM_SUMMARY_ID = "formSummaryId";
  public static final String NAME = "name";
  public static final String TYPE = "type";
  public static final String LOCATION = "location";
  public static final String GROUP_NAME = "groupName";
  public static final String FORM_OR_SUMMARY_NAME = "formOrSummaryName";
  public static final String SUMMARY_ID = "summaryId";
  public static final String FORM_FULL_PATH = "formFullPath";

  public static volatile EntityType<FormSummaryMapOrder> class_;
  public static volatile SingularAttribute<FormSummaryMapOrder, Integer> formSummaryId;
  public static volatile SingularAttribute<FormSummaryMapOrder, String> name;
  public static volatile SingularAttribute<FormSummaryMapOrder, String> type;
  public static volatile SingularAttribute<FormSummaryMapOrder, Integer> location;
  public static volatile SingularAttribute<FormSummaryMapOrder, String> groupName;
  public static volatile SingularAttribute<FormSummaryMapOrder, String> formOrSummaryName;
  public static volatile SingularAttribute<FormSummaryMapOrder, Integer> summaryId;
  public static volatile SingularAttribute<FormSummaryMapOrder, String> formFullPath;
}
