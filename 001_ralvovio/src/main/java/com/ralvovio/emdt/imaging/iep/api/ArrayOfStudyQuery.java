/*
 * Represents the ArrayOfStudyQuery schema type, an ordered sequence of zero or more StudyQuery
 * elements. JAXB populates the field directly through field access. The getter guarantees a
 * non-null list, so request-building code can add StudyQuery items to a fresh instance straight
 * away.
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
 * Java class for ArrayOfStudyQuery complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfStudyQuery">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="StudyQuery" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}StudyQuery" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfStudyQuery", propOrder = { "studyQuery" })
public class ArrayOfStudyQuery {

	/**
	 * Gets the value of the studyQuery property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the studyQuery property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getStudyQuery().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link StudyQuery }
	 *
	 *
	 */
	@XmlElement(name = "StudyQuery", nillable = true)
	protected List<StudyQuery> studyQuery;

	// On a fresh instance the field is null, so the first call creates and keeps an ArrayList, and
	// every later call returns that same list. Nillable elements mean a null entry may appear
	// after unmarshalling.
	public List<StudyQuery> getStudyQuery() {
		if (this.studyQuery == null) {
			this.studyQuery = new ArrayList<StudyQuery>();
		}
		return this.studyQuery;
	}

}
