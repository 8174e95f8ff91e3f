/*
 * Describes one priority type as an id and a name, both plain strings bound by field in the order
 * PriorityTypeId then PriorityTypeName. It has no root element annotation, so it is marshalled as
 * the content of an enclosing element.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PriorityType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PriorityType", propOrder = {
    "priorityTypeId",
    "priorityTypeName"
})
public class PriorityType {

    // The id is held as text with no numeric parsing; null leaves the PriorityTypeId element out.
    @XmlElement(name = "PriorityTypeId")
    protected String priorityTypeId;
    // Null leaves the PriorityTypeName element out. The two fields are independent, so either can
    // be set without the other.
    @XmlElement(name = "PriorityTypeName")
    protected String priorityTypeName;

    /**
     * Gets the value of the priorityTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPriorityTypeId() {
        return priorityTypeId;
    }

    /**
     * Sets the value of the priorityTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPriorityTypeId(String value) {
        this.priorityTypeId = value;
    }

    /**
     * Gets the value of the priorityTypeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPriorityTypeName() {
        return priorityTypeName;
    }

    /**
     * Sets the value of the priorityTypeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPriorityTypeName(String value) {
        this.priorityTypeName = value;
    }

}
