/*
 * Extends StandardResponse with a TransactionTypes element of type ArrayOfTransactionTypeNew. It
 * is the result type that ListTransactionTypesResponse wraps, and JAXB binds it by field.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListTransactionTypeResp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTransactionTypeResp", propOrder = {
    "transactionTypes"
})
public class ListTransactionTypeResp
    extends StandardResponse
{

    // Null means the TransactionTypes element was absent. If the element is present but has no
    // entries, the result is a holder that is not null but is empty.
    @XmlElement(name = "TransactionTypes")
    protected ArrayOfTransactionTypeNew transactionTypes;

    /**
     * Gets the value of the transactionTypes property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfTransactionTypeNew }
     *     
     */
    public ArrayOfTransactionTypeNew getTransactionTypes() {
        return transactionTypes;
    }

    /**
     * Sets the value of the transactionTypes property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfTransactionTypeNew }
     *     
     */
    public void setTransactionTypes(ArrayOfTransactionTypeNew value) {
        this.transactionTypes = value;
    }

}
