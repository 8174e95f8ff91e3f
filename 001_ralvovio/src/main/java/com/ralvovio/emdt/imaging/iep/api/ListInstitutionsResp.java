/*
 * Adds an Institutions list holder to the elements StandardResponse already carries, and forms the
 * payload that ListInstitutionsResponse wraps. JAXB binds the field directly, so the accessors are
 * only for callers.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListInstitutionsResp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListInstitutionsResp", propOrder = {
    "institutions"
})
public class ListInstitutionsResp
    extends StandardResponse
{

    // The whole ArrayOfInstitution is held by reference, and the getter returns that same object;
    // null means the Institutions element was absent.
    @XmlElement(name = "Institutions")
    protected ArrayOfInstitution institutions;

    /**
     * Gets the value of the institutions property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfInstitution }
     *     
     */
    public ArrayOfInstitution getInstitutions() {
        return institutions;
    }

    /**
     * Sets the value of the institutions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfInstitution }
     *     
     */
    public void setInstitutions(ArrayOfInstitution value) {
        this.institutions = value;
    }

}
