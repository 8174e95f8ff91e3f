/*
 * Address subtype stored in the same hierarchy under discriminator "email"; its constructors pass
 * type and value to Address unchanged.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

/**
 * An e-mail address
 *
 * @see Address
 */
@Entity
@DiscriminatorValue("email")
public class EMailAddress extends Address {

	private static final long serialVersionUID = -3685008194452208964L;

	public EMailAddress() {
	}

	public EMailAddress(String type, String value) {
		super(type, value);
	}

}
