/*
 * Extends StandardResponse with one Transactions element of type ArrayOfExisitingTransaction,
 * which comes after the inherited response elements; JAXB binds the field directly.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListTransactionResp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTransactionResp", propOrder = {
    "transactions"
})
public class ListTransactionResp
    extends StandardResponse
{

    // The getter returns the stored object itself, or null when the Transactions element was
    // absent, so callers should check before iterating.
    @XmlElement(name = "Transactions")
    protected ArrayOfExisitingTransaction transactions;

    /**
     * Gets the value of the transactions property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfExisitingTransaction }
     *     
     */
    public ArrayOfExisitingTransaction getTransactions() {
        return transactions;
    }

    /**
     * Sets the value of the transactions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfExisitingTransaction }
     *     
     */
    public void setTransactions(ArrayOfExisitingTransaction value) {
        this.transactions = value;
    }

}
