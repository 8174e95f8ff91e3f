/*
 * Base JPA entity for one way of reaching a contact: an e-mail address, instant messenger handle,
 * postal address or telephone number. All kinds share the address table, and the address_kind
 * column holds the subclass's discriminator value (email, im, postal or telephone). Each address
 * has a type, a label such as "work" or "home", and the value itself. ContactBase links its
 * addresses through the addresses join table.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.Table;

import java.io.Serializable;

/**
 * An address of a contact; the subclass says what kind of address it is.
 *
 * @see EMailAddress
 * @see IMAddress
 * @see PostalAddress
 * @see TelephoneNumber
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "address_kind", discriminatorType = DiscriminatorType.STRING)
@Table(name = "address")
public abstract class Address implements Serializable {

	private static final long serialVersionUID = 5120886429783515049L;

	private Integer id;
	private String type;
	private String value;

	public Address() {
	}

	public Address(String type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * Null until the address is first persisted; the identity column then assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "address_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * The label of the address, for example "work" or "home".
	 */
	@Column(name = "address_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column(name = "address_value", length = 1000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
