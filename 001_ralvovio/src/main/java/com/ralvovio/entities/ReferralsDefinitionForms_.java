/*
 * JPA static metamodel for ReferralsDefinitionForms. The string constants give each attribute name
 * for name-based criteria paths, and the persistence provider fills the volatile typed attributes
 * at startup, after which criteria queries can use them in place of the names.
 */
package com.ralvovio.entities;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ReferralsDefinitionForms.class)
public abstract class ReferralsDefinitionForms_ {

	public static final String FORMS_ID = "formsId";

	public static final String FORM_NAME = "formName";

	public static final String FORM_FULL_PATH = "formFullPath";

	public static final String DISPLAY_NAME = "displayName";

	public static final String IS_MANDATORY = "isMandatory";

	public static final String GROUP_NAME = "groupName";

	public static final String FORM_LABEL = "formLabel";

	/**
	 * Null until the provider has initialized the metamodel.
	 */
	public static volatile EntityType<ReferralsDefinitionForms> class_;

	public static volatile SingularAttribute<ReferralsDefinitionForms, Integer> formsId;

	public static volatile SingularAttribute<ReferralsDefinitionForms, String> formName;

	public static volatile SingularAttribute<ReferralsDefinitionForms, String> formFullPath;

	public static volatile SingularAttribute<ReferralsDefinitionForms, String> displayName;

	public static volatile SingularAttribute<ReferralsDefinitionForms, Boolean> isMandatory;

	public static volatile SingularAttribute<ReferralsDefinitionForms, String> groupName;

	public static volatile SingularAttribute<ReferralsDefinitionForms, String> formLabel;

}
