/*
 * Entity for the mdt_list_attendee_details table, built on BaseMdtListAttendeeDetails, that ties
 * an MdtList to a User together with a use value. Every constructor leaves that use value as
 * "email" when none is given. Equality is decided by id alone.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.User;
import com.ralvovio.entities.event.base.BaseMdtListAttendeeDetails;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

@Entity
@Table(name = "mdt_list_attendee_details")
public class MdtListAttendeeDetails extends BaseMdtListAttendeeDetails {

	/**
	 * Serialisation Code
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default use value applied by the constructors.
	 */
	public static final String DEFAULT = "email";

	public MdtListAttendeeDetails() {
		super();
		this.setMdtListAttendeeUse(MdtListAttendeeDetails.DEFAULT);
	}

	public MdtListAttendeeDetails(Integer mdtListAttdId) {
		super(mdtListAttdId);
		this.setMdtListAttendeeUse(MdtListAttendeeDetails.DEFAULT);
	}

	public MdtListAttendeeDetails(Integer mdtListAttdId, MdtList mdtList, String mdtListAttdUse, User mdtAttendeeUser) {
		super(mdtListAttdId, mdtList, mdtListAttdUse, mdtAttendeeUser);
		// Only a null use is replaced; any given value, including an empty string, is kept.
		if (this.getMdtListAttendeeUse() == null) {
			this.setMdtListAttendeeUse(MdtListAttendeeDetails.DEFAULT);
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if ((obj == null) || !(obj instanceof MdtListAttendeeDetails)) {
			result = false;
		} else {
			MdtListAttendeeDetails details = (MdtListAttendeeDetails) obj;
			// Compares ids only, so two instances with id 7 are equal whatever their other fields
			// hold. Both ids must be non-null, because intValue() on a null id throws
			// NullPointerException.
			result = (details.getId().intValue() == this.getId().intValue());
		}
		return result;
	}
}
