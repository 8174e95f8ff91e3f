/*
 * Static JPA metamodel for AFObject. The String constants name each persistent attribute for
 * string-based criteria queries. The static attribute fields are filled in by the persistence
 * provider when it initialises, and are null before then.
 */
package com.ralvovio.entities.autoforms;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(AFObject.class)
public abstract class AFObject_ {
	/**
	 * Values are JavaBeans property names taken from the getters, not column names, so they must
	 * change whenever a getter is renamed.
	 */
	public static final String ID = "id";
	public static final String BACKGROUND_IMAGE = "backgroundImage";
	public static final String CHILDREN = "children";
	public static final String PARENT = "parent";
	public static final String COLOUR_CODE = "colourCode";
	public static final String CREATION_DATE = "creationDate";
	public static final String DESCRIPTION = "description";
	public static final String HEIGHT = "height";
	public static final String LABEL = "label";
	public static final String LABEL_ALIGN = "labelAlign";
	public static final String LABEL_TYPE = "labelType";
	public static final String LABEL_URL = "labelUrl";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String NAME = "name";
	public static final String WIDTH = "width";
	public static final String ALIGNMENT = "alignment";
	public static final String UNIQUE_STRING = "uniqueString";
	public static final String DOMAIN_NAME = "domainName";
	/**
	 * Stays "HAlign", not "hAlign": JavaBeans decapitalisation leaves a name unchanged when its
	 * first two letters are both upper case, as in getHAlign.
	 */
	public static final String HALIGN = "HAlign";
	public static final String VALIGN = "VAlign";
	public static final String ROLES = "roles";
	public static final String TUMOUR_GROUP = "tumourGroup";
	/**
	 * Volatile, so a value the provider assigns on one thread is visible to queries built on other
	 * threads.
	 */
	public static volatile EntityType<AFObject> class_;
	public static volatile SingularAttribute<AFObject, Integer> id;
	public static volatile SingularAttribute<AFObject, String> backgroundImage;
	public static volatile ListAttribute<AFObject, AFObject> children;
	public static volatile SingularAttribute<AFObject, AFObject> parent;
	public static volatile SingularAttribute<AFObject, String> colourCode;
	public static volatile SingularAttribute<AFObject, Date> creationDate;
	public static volatile SingularAttribute<AFObject, String> description;
	public static volatile SingularAttribute<AFObject, Integer> height;
	public static volatile SingularAttribute<AFObject, String> label;
	public static volatile SingularAttribute<AFObject, String> labelAlign;
	public static volatile SingularAttribute<AFObject, String> labelType;
	public static volatile SingularAttribute<AFObject, String> labelUrl;
	public static volatile SingularAttribute<AFObject, Date> modifiedDate;
	public static volatile SingularAttribute<AFObject, String> name;
	public static volatile SingularAttribute<AFObject, Integer> width;
	public static volatile SingularAttribute<AFObject, String> alignment;
	public static volatile SingularAttribute<AFObject, String> uniqueString;
	public static volatile SingularAttribute<AFObject, String> domainName;
	public static volatile SingularAttribute<AFObject, String> HAlign;
	public static volatile SingularAttribute<AFObject, String> VAlign;
	public static volatile SingularAttribute<AFObject, String> roles;
	public static volatile SingularAttribute<AFObject, String> tumourGroup;
}
