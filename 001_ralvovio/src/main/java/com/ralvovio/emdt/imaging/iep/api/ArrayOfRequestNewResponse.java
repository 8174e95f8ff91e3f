/*
 * Maps the ArrayOfRequestNewResponse schema type, the sequence of RequestNewResponse elements that
 * answer submitted RequestNew items. JAXB assigns the field directly through field access. The
 * getter replaces a missing list with an empty one, so a reply without any RequestNewResponse
 * elements still gives callers an empty list rather than null.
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
 * Java class for ArrayOfRequestNewResponse complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfRequestNewResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="RequestNewResponse" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}RequestNewResponse" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfRequestNewResponse", propOrder = { "requestNewResponse" })
public class ArrayOfRequestNewResponse {

	/**
	 * Gets the value of the requestNewResponse property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the requestNewResponse property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getRequestNewResponse().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link RequestNewResponse }
	 *
	 *
	 */
	@XmlElement(name = "RequestNewResponse", nillable = true)
	protected List<RequestNewResponse> requestNewResponse;

	// Allocates the ArrayList only when the field is still null, which happens when no
	// RequestNewResponse elements were present, and keeps it for later calls. The element is
	// nillable, so a nil entry in the reply becomes a null item in the returned list.
	public List<RequestNewResponse> getRequestNewResponse() {
		if (this.requestNewResponse == null) {
			this.requestNewResponse = new ArrayList<RequestNewResponse>();
		}
		return this.requestNewResponse;
	}

}
