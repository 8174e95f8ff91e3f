/*
 * Extends StandardResponse with one PriorityTypes element of type ArrayOfPriorityType. JAXB writes
 * the inherited response elements before it and binds the field directly, not through the
 * accessors.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListPriorityTypesResp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPriorityTypesResp", propOrder = {
    "priorityTypes"
})
public class ListPriorityTypesResp
    extends StandardResponse
{

    // Null when the element is absent, so an empty list and a missing list are separate states
    // that callers must handle.
    @XmlElement(name = "PriorityTypes")
    protected ArrayOfPriorityType priorityTypes;

    /**
     * Gets the value of the priorityTypes property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfPriorityType }
     *     
     */
    public ArrayOfPriorityType getPriorityTypes() {
        return priorityTypes;
    }

    /**
     * Sets the value of the priorityTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfPriorityType }
     *     
     */
    public void setPriorityTypes(ArrayOfPriorityType value) {
        this.priorityTypes = value;
    }

}
