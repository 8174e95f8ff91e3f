/*
 * Extends ChosenInstitutionArgs with one optional SelectedTransactionTypeId string. JAXB writes
 * the inherited elements first and then this type's own element. It is a named complex type that
 * other classes embed, not a root element.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListInstitutionsArgs complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListInstitutionsArgs", propOrder = {
    "selectedTransactionTypeId"
})
public class ListInstitutionsArgs
    extends ChosenInstitutionArgs
{

    // Kept as a String with no parsing or check, so any text passes through unchanged; null leaves
    // the element out.
    @XmlElement(name = "SelectedTransactionTypeId")
    protected String selectedTransactionTypeId;

    /**
     * Gets the value of the selectedTransactionTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSelectedTransactionTypeId() {
        return selectedTransactionTypeId;
    }

    /**
     * Sets the value of the selectedTransactionTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSelectedTransactionTypeId(String value) {
        this.selectedTransactionTypeId = value;
    }

}
