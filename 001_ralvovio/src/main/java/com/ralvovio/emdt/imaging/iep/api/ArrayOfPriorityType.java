/*
 * Binds the ArrayOfPriorityType schema type, zero or more PriorityType elements in a sequence.
 * JAXB reaches the field directly because of field access. The getter fills in an empty list when
 * the field is still null, so callers always receive a usable list to read or append to.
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
 * Java class for ArrayOfPriorityType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfPriorityType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="PriorityType" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}PriorityType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfPriorityType", propOrder = { "priorityType" })
public class ArrayOfPriorityType {

	/**
	 * Gets the value of the priorityType property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the priorityType property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getPriorityType().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PriorityType }
	 *
	 *
	 */
	@XmlElement(name = "PriorityType", nillable = true)
	protected List<PriorityType> priorityType;

	// The first call on an instance with no PriorityType data creates and stores an ArrayList, and
	// later calls return that same stored list. Because nillable is true, a nil element unmarshals
	// as a null entry, so each item needs a null check.
	public List<PriorityType> getPriorityType() {
		if (this.priorityType == null) {
			this.priorityType = new ArrayList<PriorityType>();
		}
		return this.priorityType;
	}

}
