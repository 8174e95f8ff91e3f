/*
 * Address subtype stored in the same hierarchy under discriminator "postal"; its constructors pass
 * type and value to Address unchanged.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

/**
 * A postal address
 *
 * @see Address
 *
 */
@Entity
@DiscriminatorValue("postal")
public class PostalAddress extends Address {

	private static final long serialVersionUID = -4866026140041927667L;

	public PostalAddress() {
	}

	public PostalAddress(String type, String value) {
		super(type, value);
	}
}
