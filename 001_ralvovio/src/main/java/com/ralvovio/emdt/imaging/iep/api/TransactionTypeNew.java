/*
 * Binds a transaction type as two optional text elements, TransactionTypeId and
 * TransactionTypeName, written in that order. Nothing links the id to the name: each is set and
 * read on its own, and either may be null while the other is present.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransactionTypeNew complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransactionTypeNew">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="TransactionTypeId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionTypeName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionTypeNew", propOrder = {
    "transactionTypeId",
    "transactionTypeName"
})
public class TransactionTypeNew {

    // The id is a String, not a number, so it is kept and compared as text; for example, "07" and
    // "7" remain different values.
    @XmlElement(name = "TransactionTypeId")
    protected String transactionTypeId;
    // Null omits TransactionTypeName while TransactionTypeId can still be written.
    @XmlElement(name = "TransactionTypeName")
    protected String transactionTypeName;

    /**
     * Gets the value of the transactionTypeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionTypeId() {
        // Returns the id as stored, with no trimming.
        return transactionTypeId;
    }

    /**
     * Sets the value of the transactionTypeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionTypeId(String value) {
        this.transactionTypeId = value;
    }

    /**
     * Gets the value of the transactionTypeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionTypeName() {
        return transactionTypeName;
    }

    /**
     * Sets the value of the transactionTypeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionTypeName(String value) {
        this.transactionTypeName = value;
    }

}
