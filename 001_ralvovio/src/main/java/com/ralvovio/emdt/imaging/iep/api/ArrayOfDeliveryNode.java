/*
 * Models the ArrayOfDeliveryNode schema type, a repeatable sequence of DeliveryNode elements. With
 * field access, JAXB fills the field directly, and the getter creates the list lazily. Callers
 * therefore always get a list, even when the XML held no DeliveryNode element.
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
 * Java class for ArrayOfDeliveryNode complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ArrayOfDeliveryNode">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DeliveryNode" type="{https://nww.iepservice.nhs.uk/API/2010/10/10/}DeliveryNode" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfDeliveryNode", propOrder = { "deliveryNode" })
public class ArrayOfDeliveryNode {

	/**
	 * Gets the value of the deliveryNode property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the deliveryNode property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDeliveryNode().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DeliveryNode }
	 *
	 *
	 */
	@XmlElement(name = "DeliveryNode", nillable = true)
	protected List<DeliveryNode> deliveryNode;

	// Never returns null: the first call on an empty instance creates and keeps a new ArrayList,
	// and later calls return that same list. Because the element is nillable, a nil element can
	// show up as a null entry, so loops over the result should check each item.
	public List<DeliveryNode> getDeliveryNode() {
		if (this.deliveryNode == null) {
			this.deliveryNode = new ArrayList<DeliveryNode>();
		}
		return this.deliveryNode;
	}

}
