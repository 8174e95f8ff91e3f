/*
 * Carries a sequence of TransactionTypeNew elements; null list members are written as nil elements
 * rather than dropped.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfTransactionTypeNew", propOrder = {
        "transactionTypeNew"
})
public class ArrayOfTransactionTypeNew {

    @XmlElement(name = "TransactionTypeNew", nillable = true)
    protected List<TransactionTypeNew> transactionTypeNew;

    // Never returns null: the first call on an empty object stores a new list, and edits to it
    // change what gets marshalled.
    public List<TransactionTypeNew> getTransactionTypeNew() {
        if (transactionTypeNew == null) {
            transactionTypeNew = new ArrayList<>();
        }
        return this.transactionTypeNew;
    }

}
