/*
 * Root element ListTransactionTypes with one Args child of type ListTransactionTypesArgs. That
 * type declares no fields of its own, so it carries only what ChosenInstitutionArgs holds.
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
@XmlRootElement(name = "ListTransactionTypes")
public class ListTransactionTypes {

    // Null until setArgs is called; a null value is left out when the element is marshalled.
    @XmlElement(name = "Args")
    protected ListTransactionTypesArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link ListTransactionTypesArgs }
     *     
     */
    public ListTransactionTypesArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListTransactionTypesArgs }
     *     
     */
    public void setArgs(ListTransactionTypesArgs value) {
        this.args = value;
    }

}
