/*
 * Wraps the ArrayOfInstitution schema type, an ordered sequence of zero or more Institution
 * elements. JAXB sets the field itself through field access. The getter supplies an empty list
 * whenever nothing was unmarshalled, so code reading a ListInstitutions result can iterate without
 * guarding against null.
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
 * Java class for ArrayOfInstitution complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfInstitution">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Institution" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}Institution" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfInstitution", propOrder = { "institution" })
public class ArrayOfInstitution {

	/**
	 * Gets the value of the institution property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the institution property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getInstitution().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Institution }
	 *
	 *
	 */
	@XmlElement(name = "Institution", nillable = true)
	protected List<Institution> institution;

	// Lazily creates and keeps an ArrayList the first time the field is found null, then returns
	// the same instance on every later call. The element is nillable, so entries for nil elements
	// come back as null and should be checked before use.
	public List<Institution> getInstitution() {
		if (this.institution == null) {
			this.institution = new ArrayList<Institution>();
		}
		return this.institution;
	}

}
