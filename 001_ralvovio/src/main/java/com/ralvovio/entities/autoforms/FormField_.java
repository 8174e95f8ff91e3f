/*
 * Lists FormField's persistent attributes for JPA Criteria queries, as a static metamodel that the
 * persistence provider fills in when the persistence unit starts. Each attribute appears twice:
 * once as a String constant holding its name and once as a typed SingularAttribute. A query can
 * therefore name a field either by string or with compile-time types. Extending AFObject_ makes
 * the attributes that FormField inherits reachable through the same class.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FormField.class)
public abstract class FormField_ extends AFObject_ {

	/**
	 * Each constant must equal the Java property name exactly, because string-based paths such as
	 * root.get(name) resolve by that name. Renaming a FormField property without changing its
	 * constant breaks those queries only at run time.
	 */
	public static final String FILTER_CHILD_FIELD = "filterChildField";
	public static final String FILTER_PARENT_FIELD = "filterParentField";
	public static final String DEFAULT_VALUE_MODE = "defaultValueMode";
	public static final String DEFAULT_VALUE_TEXT = "defaultValueText";
	public static final String EXTERNAL_REFERENCE_FORM = "externalReferenceForm";
	public static final String EXTERNAL_REFERENCE_FIELD = "externalReferenceField";
	public static final String INPUT_TYPE = "inputType";
	public static final String OPTIONS_MAP_NAME = "optionsMapName";
	public static final String REQUIRED = "required";
	public static final String FIELD_TYPE = "fieldType";
	public static final String MAX = "max";
	public static final String MIN = "min";
	public static final String PATTERN = "pattern";
	public static final String OPTIONS_MAP_DOMAIN = "optionsMapDomain";
	public static final String SYNC_WITH_REFERENCE = "syncWithReference";
	public static final String BIND_EXPRESSION = "bindExpression";
	public static final String DEFAULT_SEQUENCE_NAME = "defaultSequenceName";
	public static final String STYLE = "style";
	public static final String FILTER_HOSPITAL_CODE = "filterHospitalCode";
	public static final String REFERENCED_FIELD = "referencedField";
	public static final String BANDING_DATA_XML_VALUE = "bandingDataXmlValue";
	
	/**
	 * Stays null until the provider binds the metamodel, so reading it before the persistence unit
	 * is up yields null.
	 */
	public static volatile EntityType<FormField> class_;

	/**
	 * The fields are volatile so that values written by the provider at startup are seen by other
	 * threads. The second generic type must match the entity property's type, so Integer here lets
	 * criteria comparisons use numeric values.
	 */
	public static volatile SingularAttribute<FormField, Integer> filterChildField;
	public static volatile SingularAttribute<FormField, Integer> filterParentField;
	public static volatile SingularAttribute<FormField, Integer> defaultValueMode;
	public static volatile SingularAttribute<FormField, String> defaultValueText;
	public static volatile SingularAttribute<FormField, String> externalReferenceForm;
	public static volatile SingularAttribute<FormField, String> externalReferenceField;
	public static volatile SingularAttribute<FormField, Integer> inputType;
	public static volatile SingularAttribute<FormField, String> optionsMapName;
	public static volatile SingularAttribute<FormField, Boolean> required;
	public static volatile SingularAttribute<FormField, Integer> fieldType;
	public static volatile SingularAttribute<FormField, String> max;
	public static volatile SingularAttribute<FormField, String> min;
	public static volatile SingularAttribute<FormField, String> pattern;
	public static volatile SingularAttribute<FormField, String> optionsMapDomain;
	public static volatile SingularAttribute<FormField, Boolean> syncWithReference;
	public static volatile SingularAttribute<FormField, String> bindExpression;
	public static volatile SingularAttribute<FormField, String> defaultSequenceName;
	public static volatile SingularAttribute<FormField, String> style;
	public static volatile SingularAttribute<FormField, String> filterHospitalCode;
	public static volatile SingularAttribute<FormField, String> referencedField;
	public static volatile SingularAttribute<FormField, String> bandingDataXmlValue;
}
