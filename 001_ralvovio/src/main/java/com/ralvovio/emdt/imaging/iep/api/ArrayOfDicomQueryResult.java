/*
 * Maps the ArrayOfDicomQueryResult schema type, zero or more DicomQueryResult elements in
 * sequence. JAXB writes the list field directly during unmarshalling. When the response carries no
 * results the field stays null, and the getter replaces that null with an empty list on first use.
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
 * Java class for ArrayOfDicomQueryResult complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfDicomQueryResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DicomQueryResult" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}DicomQueryResult" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDicomQueryResult", propOrder = { "dicomQueryResult" })
public class ArrayOfDicomQueryResult {

	/**
	 * Gets the value of the dicomQueryResult property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the dicomQueryResult property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDicomQueryResult().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DicomQueryResult }
	 *
	 *
	 */
	@XmlElement(name = "DicomQueryResult", nillable = true)
	protected List<DicomQueryResult> dicomQueryResult;

	// The null check makes the first call allocate and store an ArrayList, so an empty response
	// and a response with zero results look the same to callers: an empty list. Entries may be
	// null where the XML marked an element as nil, since the element is declared nillable.
	public List<DicomQueryResult> getDicomQueryResult() {
		if (this.dicomQueryResult == null) {
			this.dicomQueryResult = new ArrayList<DicomQueryResult>();
		}
		return this.dicomQueryResult;
	}

}
