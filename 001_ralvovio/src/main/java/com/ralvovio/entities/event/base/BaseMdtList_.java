/*
 * Static JPA metamodel for BaseMdtList, populated by the persistence provider at startup.
 */
package com.ralvovio.entities.event.base;

import com.ralvovio.entities.event.MdtListAttendeeDetails;

import jakarta.persistence.metamodel.MappedSuperclassType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BaseMdtList.class)
public abstract class BaseMdtList_ {

	public static final String ID = "id";
	public static final String MDT_LIST_NAME = "mdtListName";
	public static final String MDT_TUMOUR_GROUP = "mdtTumourGroup";
	public static final String MDT_LIST_ATTENDEE_DETAILS = "mdtListAttendeeDetails";

	public static volatile MappedSuperclassType<BaseMdtList> class_;

	/**
	 * Typed Integer although the getter returns int, since metamodel attributes use wrapper types
	 * for primitives.
	 */
	public static volatile SingularAttribute<BaseMdtList, Integer> id;
	public static volatile SingularAttribute<BaseMdtList, String> mdtListName;
	public static volatile SingularAttribute<BaseMdtList, String> mdtTumourGroup;
	/**
	 * A SetAttribute, not a SingularAttribute, because the mapped property is a Set, so criteria
	 * joins go through it.
	 */
	public static volatile SetAttribute<BaseMdtList, MdtListAttendeeDetails> mdtListAttendeeDetails;

}
