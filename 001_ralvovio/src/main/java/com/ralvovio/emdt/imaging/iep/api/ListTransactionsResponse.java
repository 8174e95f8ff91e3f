/*
 * Root element ListTransactionsResponse with one ListTransactionsResult child bound to
 * ListTransactionResp. Unmarshalling it and calling the getter gives the transaction list along
 * with the standard response elements.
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
    "listTransactionsResult"
})
@XmlRootElement(name = "ListTransactionsResponse")
public class ListTransactionsResponse {

    // Null if the ListTransactionsResult element is missing, so check it before reading the
    // transactions inside.
    @XmlElement(name = "ListTransactionsResult")
    protected ListTransactionResp listTransactionsResult;

    /**
     * Gets the value of the listTransactionsResult property.
     * 
     * @return
     *     possible object is
     *     {@link ListTransactionResp }
     *     
     */
    public ListTransactionResp getListTransactionsResult() {
        return listTransactionsResult;
    }

    /**
     * Sets the value of the listTransactionsResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListTransactionResp }
     *     
     */
    public void setListTransactionsResult(ListTransactionResp value) {
        // Replaces the reference without copying the object.
        this.listTransactionsResult = value;
    }

}
