/*
 * Static metamodel for MdtListAttendeeDetails; the attributes come from
 * BaseMdtListAttendeeDetails_, and only the entity type is added here.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.event.base.BaseMdtListAttendeeDetails_;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel of the MdtListAttendeeDetails entity.
 */
@StaticMetamodel(value = MdtListAttendeeDetails.class)
public abstract class MdtListAttendeeDetails_ extends BaseMdtListAttendeeDetails_ {

	public static volatile EntityType<MdtListAttendeeDetails> class_;

}
