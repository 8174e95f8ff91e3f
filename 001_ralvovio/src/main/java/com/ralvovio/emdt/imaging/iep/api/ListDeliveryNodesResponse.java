/*
 * Wraps one ListDeliveryNodeResp as the only child of a ListDeliveryNodesResponse root element, so
 * JAXB can unmarshal that element directly from a document or message body. Access is by field, so
 * JAXB reads and writes the field itself, and the getter and setter serve only callers.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "listDeliveryNodesResult"
})
@XmlRootElement(name = "ListDeliveryNodesResponse")
public class ListDeliveryNodesResponse {

    // Stays null when the ListDeliveryNodesResult element is absent from the input.
    @XmlElement(name = "ListDeliveryNodesResult")
    protected ListDeliveryNodeResp listDeliveryNodesResult;

    /**
     * Gets the value of the listDeliveryNodesResult property.
     * 
     * @return
     *     possible object is
     *     {@link ListDeliveryNodeResp }
     *     
     */
    public ListDeliveryNodeResp getListDeliveryNodesResult() {
        return listDeliveryNodesResult;
    }

    /**
     * Sets the value of the listDeliveryNodesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListDeliveryNodeResp }
     *     
     */
    public void setListDeliveryNodesResult(ListDeliveryNodeResp value) {
        this.listDeliveryNodesResult = value;
    }

}
