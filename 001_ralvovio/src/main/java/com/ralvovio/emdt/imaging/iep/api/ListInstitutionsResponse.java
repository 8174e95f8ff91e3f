/*
 * Root element ListInstitutionsResponse with one ListInstitutionsResult child of type
 * ListInstitutionsResp. Unmarshalling this element and then calling the getter gives the
 * institution list together with the standard response elements.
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
    "listInstitutionsResult"
})
@XmlRootElement(name = "ListInstitutionsResponse")
public class ListInstitutionsResponse {

    // Null when the result element is missing, so callers must check it before reading the
    // institutions inside.
    @XmlElement(name = "ListInstitutionsResult")
    protected ListInstitutionsResp listInstitutionsResult;

    /**
     * Gets the value of the listInstitutionsResult property.
     * 
     * @return
     *     possible object is
     *     {@link ListInstitutionsResp }
     *     
     */
    public ListInstitutionsResp getListInstitutionsResult() {
        return listInstitutionsResult;
    }

    /**
     * Sets the value of the listInstitutionsResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListInstitutionsResp }
     *     
     */
    public void setListInstitutionsResult(ListInstitutionsResp value) {
        // Replaces the stored reference outright; the passed object is kept as is, not copied.
        this.listInstitutionsResult = value;
    }

}
