/*
 * Root element ListTransactionTypesResponse whose one child, ListTransactionTypesResult, binds to
 * ListTransactionTypeResp. The result class name uses the singular Type, while the element name
 * uses the plural.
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
    "listTransactionTypesResult"
})
@XmlRootElement(name = "ListTransactionTypesResponse")
public class ListTransactionTypesResponse {

    // Null when the reply has no ListTransactionTypesResult element, so the getter can return null
    // and callers must check it.
    @XmlElement(name = "ListTransactionTypesResult")
    protected ListTransactionTypeResp listTransactionTypesResult;

    /**
     * Gets the value of the listTransactionTypesResult property.
     * 
     * @return
     *     possible object is
     *     {@link ListTransactionTypeResp }
     *     
     */
    public ListTransactionTypeResp getListTransactionTypesResult() {
        return listTransactionTypesResult;
    }

    /**
     * Sets the value of the listTransactionTypesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListTransactionTypeResp }
     *     
     */
    public void setListTransactionTypesResult(ListTransactionTypeResp value) {
        // Stores the reference as given, so later changes to that object show through this
        // wrapper.
        this.listTransactionTypesResult = value;
    }

}
