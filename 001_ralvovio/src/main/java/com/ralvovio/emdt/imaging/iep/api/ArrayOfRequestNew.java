/*
 * Binds the ArrayOfRequestNew schema type, a sequence of zero or more RequestNew elements. Unlike
 * the other array wrappers, it offers a setter as well as the lazily creating getter. Callers can
 * therefore either append to the live list or replace it whole before the object is marshalled.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Java class for ArrayOfRequestNew complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfRequestNew">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RequestNew" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}RequestNew" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRequestNew", propOrder = { "requestNew" })
public class ArrayOfRequestNew {

	/**
	 * Gets the value of the requestNew property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getRequestNew().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link RequestNew }
	 *
	 *
	 */
	@XmlElement(name = "RequestNew", nillable = true)
	protected List<RequestNew> requestNew;

	// Returns the stored list, first creating an empty ArrayList if the field is null. A null left
	// by the setter is replaced in the same way on the next call.
	public List<RequestNew> getRequestNew() {
		if (this.requestNew == null) {
			this.requestNew = new ArrayList<RequestNew>();
		}
		return this.requestNew;
	}

	// Stores the given list by reference, so the caller's later changes to it are marshalled too.
	// Passing null does not clear items in place; it drops the list, and the next getRequestNew
	// call starts a fresh empty one.
	public void setRequestNew(List<RequestNew> requestNew) {
		this.requestNew = requestNew;
	}

}
