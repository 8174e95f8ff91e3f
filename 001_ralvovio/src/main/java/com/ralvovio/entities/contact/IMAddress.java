/*
 * Address subtype stored in the same hierarchy under discriminator "im"; its constructors pass
 * type and value to Address unchanged.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

/**
 * An instant messenger's handle
 *
 * @see Address
 *
 */
@Entity
@DiscriminatorValue("im")
public class IMAddress extends Address {

	private static final long serialVersionUID = -1733705112336650899L;

	public IMAddress() {
	}

	public IMAddress(String type, String value) {
		super(type, value);
	}
}
