/*
 * Address subtype stored in the same hierarchy under discriminator "telephone"; its constructors
 * pass type and value to Address unchanged.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

/**
 * A telephone number
 *
 */
@Entity
@DiscriminatorValue("telephone")
public class TelephoneNumber extends Address {
		
	private static final long serialVersionUID = -1750823395432453345L;

	public TelephoneNumber() {
	}

	public TelephoneNumber(String type, String value) {
		super(type, value);
	}

}
