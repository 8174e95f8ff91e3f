/*
 * Root element ListInstitutions with one Args child of type ListInstitutionsArgs, which lets the
 * arguments be marshalled as a complete request element; JAXB binds the field directly.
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
@XmlRootElement(name = "ListInstitutions")
public class ListInstitutions {

    // Null here means no Args element is written on marshalling, and that none was found on
    // unmarshalling.
    @XmlElement(name = "Args")
    protected ListInstitutionsArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link ListInstitutionsArgs }
     *     
     */
    public ListInstitutionsArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListInstitutionsArgs }
     *     
     */
    public void setArgs(ListInstitutionsArgs value) {
        this.args = value;
    }

}
