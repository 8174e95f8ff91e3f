/*
 * Root element ListPriorityTypes with one Args child of type ListPriorityTypesArgs. That type
 * declares no fields of its own, so the request holds only what ChosenInstitutionArgs holds.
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
    "args"
})
@XmlRootElement(name = "ListPriorityTypes")
public class ListPriorityTypes {

    // Null after default construction; in that state JAXB writes no Args element.
    @XmlElement(name = "Args")
    protected ListPriorityTypesArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link ListPriorityTypesArgs }
     *     
     */
    public ListPriorityTypesArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListPriorityTypesArgs }
     *     
     */
    public void setArgs(ListPriorityTypesArgs value) {
        this.args = value;
    }

}
