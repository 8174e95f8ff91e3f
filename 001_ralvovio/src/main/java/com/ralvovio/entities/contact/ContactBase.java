/*
 * Persists a person's work and personal contact details in the contactDetails table, with each
 * field mapped through its getter. A join table links the contact to its addresses. The database
 * generates the id. The address list is eagerly loaded, kept in order, and cascades every
 * operation to its addresses. Addresses are changed through the list that getAddresses
 * returns, or replaced as a whole through setAddresses.
 */
package com.ralvovio.entities.contact;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OrderColumn;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A person's contact information
 *
 */
@Entity
@Table(name = "contactDetails")
public class ContactBase implements Contactable, Serializable {

	private static final long serialVersionUID = -3080458374408021510L;

	private Integer id;
	/**
	 * Starts as an empty list so a new contact can take addresses without a null check.
	 */
	private List<Address> addresses = new ArrayList<>(50);
	private String department;
	private String nameOfAssistant;
	private String nameOfManager;
	private String nameOfSpouse;
	private String office;
	private String organisation;
	private String profession;

	public ContactBase() {
	}

	public ContactBase(List<Address> addresses, String department, String nameOfAssistant, String nameOfManager,
					   String nameOfSpouse, String office, String organisation, String profession)
	{
		// The given list itself is stored, so later changes the caller makes to it show up in this
		// contact.
		this.addresses       = addresses;
		this.department      = department;
		this.nameOfAssistant = nameOfAssistant;
		this.nameOfManager   = nameOfManager;
		this.nameOfSpouse    = nameOfSpouse;
		this.office          = office;
		this.organisation    = organisation;
		this.profession      = profession;		
	}

	/**
	 * Null until the contact is first persisted. The database identity column then assigns it, and
	 * the mapping marks it not updatable.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "contact_id", nullable = false, updatable = false)
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Rows of the addresses join table pair contact_id with address_id, and child_index holds each
	 * address's position in the list. Cascade ALL means persisting, merging or removing a contact
	 * does the same to its addresses.
	 */
	@Override
	@ManyToMany(cascade=CascadeType.ALL, fetch=FetchType.EAGER)
    @JoinTable(name="addresses",
        		joinColumns = { @JoinColumn(name="contact_id", nullable = false, updatable = false, insertable=false)},
        		inverseJoinColumns = {@JoinColumn(name="address_id", nullable = false, updatable = false, insertable=false)}		
    ) 
	@OrderColumn(name = "child_index")
	public List<Address> getAddresses() {
		return addresses;
	}

	@Override
	@Column(name = "contact_dept")
	public String getDepartment() {
		return department;
	}

	@Override
	public void setDepartment(String department) {
		this.department = department;
	}

	@Override
	@Column(name = "contact_asstName")
	public String getNameOfAssistant() {
		return nameOfAssistant;
	}

	@Override
	public void setNameOfAssistant(String nameOfAssistant) {
		this.nameOfAssistant = nameOfAssistant;
	}

	@Override
	@Column(name = "contact_mngrName")
	public String getNameOfManager() {
		return nameOfManager;
	}

	@Override
	public void setNameOfManager(String nameOfManager) {
		this.nameOfManager = nameOfManager;
	}

	@Override
	@Column(name = "contact_spseName")
	public String getNameOfSpouse() {
		return nameOfSpouse;
	}

	@Override
	public void setNameOfSpouse(String nameOfSpouse) {
		this.nameOfSpouse = nameOfSpouse;
	}

	@Override
	@Column(name = "contact_office")
	public String getOffice() {
		return office;
	}

	@Override
	public void setOffice(String office) {
		this.office = office;
	}

	@Override
	@Column(name = "contact_org")
	public String getOrganisation() {
		return organisation;
	}

	@Override
	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	@Override
	@Column(name = "contact_profession")
	public String getProfession() {
		return profession;
	}

	@Override
	public void setProfession(String profession) {
		this.profession = profession;
	}

	/**
	 * The raw List parameter matches the signature declared in Contactable.
	 */
	@Override
	public void setAddresses(List addresses) {
		this.addresses = addresses;
	}
}
