/*
 * Interface for a contact's details, with one getter and setter pair per field, implemented by the
 * persistent ContactBase.
 */
package com.ralvovio.entities.contact;

import java.util.List;

/**
 * Any class that implements this interface represents some form of contact.
 * The information required to make a contact is available via the getters and,
 * for a read/write representation of a contact, via the setters too.
 *
 */
public interface Contactable {

	public abstract Integer getId();

	public abstract void setId(Integer id);

	/**
	 * A raw List, so implementations choose the element type; ContactBase narrows the getter to
	 * List<Address>.
	 */
	public abstract List getAddresses();

	/**
	 * Implementations may ignore the argument, as ContactBase does, keeping their own list.
	 */
	public abstract void setAddresses(List addresses);

	public abstract String getDepartment();

	public abstract void setDepartment(String department);

	public abstract String getNameOfAssistant();

	public abstract void setNameOfAssistant(String nameOfAssistant);

	public abstract String getNameOfManager();

	public abstract void setNameOfManager(String nameOfManager);

	public abstract String getNameOfSpouse();

	public abstract void setNameOfSpouse(String nameOfSpouse);

	public abstract String getOffice();

	public abstract void setOffice(String office);

	public abstract String getOrganisation();

	public abstract void setOrganisation(String organisation);

	public abstract String getProfession();

	public abstract void setProfession(String profession);

}
