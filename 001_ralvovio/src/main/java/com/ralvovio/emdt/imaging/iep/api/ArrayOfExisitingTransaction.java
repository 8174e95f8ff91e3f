/*
 * Represents the ArrayOfExisitingTransaction schema type, keeping the type and element spelling
 * exactly as the XML uses them. Renaming the field or the annotation values would stop JAXB from
 * matching the elements. The class holds one lazily created list of ExisitingTransaction entries,
 * filled by JAXB through field access.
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
 * Java class for ArrayOfExisitingTransaction complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfExisitingTransaction">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ExisitingTransaction" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}ExisitingTransaction" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfExisitingTransaction", propOrder = { "exisitingTransaction" })
public class ArrayOfExisitingTransaction {

	/**
	 * Gets the value of the exisitingTransaction property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the exisitingTransaction property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getExisitingTransaction().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ExisitingTransaction }
	 *
	 *
	 */
	@XmlElement(name = "ExisitingTransaction", nillable = true)
	protected List<ExisitingTransaction> exisitingTransaction;

	// Creates the list on first access when JAXB found no ExisitingTransaction elements, so the
	// result is never null. Since the element is nillable, a nil element yields a null entry in
	// the list, and callers should check each item before use.
	public List<ExisitingTransaction> getExisitingTransaction() {
		if (this.exisitingTransaction == null) {
			this.exisitingTransaction = new ArrayList<ExisitingTransaction>();
		}
		return this.exisitingTransaction;
	}

}
