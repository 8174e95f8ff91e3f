/*
 * Static metamodel for MdtList; the attributes come from BaseMdtList_, and this adds the MdtList
 * entity type.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.event.base.BaseMdtList_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel of the MdtList entity.
 */
@StaticMetamodel(value = MdtList.class)
public abstract class MdtList_ extends BaseMdtList_ {

	public static volatile EntityType<MdtList> class_;

}
