/*
 * Binds the TransactionStatusResponse root element, which wraps one TransactionStatusResult of
 * type TransactionStatusResp. The result header and the transaction both live in that inner
 * object, so reading a status takes two getter steps.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="TransactionStatusResult" type="{}TransactionStatusResp" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "transactionStatusResult"
})
@XmlRootElement(name = "TransactionStatusResponse")
public class TransactionStatusResponse {

    // Null when the result element is missing, so a chained call such as
    // getTransactionStatusResult().getResultCode() throws NullPointerException on such a reply.
    @XmlElement(name = "TransactionStatusResult")
    protected TransactionStatusResp transactionStatusResult;

    /**
     * Gets the value of the transactionStatusResult property.
     * 
     * @return
     *     possible object is
     *     {@link TransactionStatusResp }
     *     
     */
    public TransactionStatusResp getTransactionStatusResult() {
        return transactionStatusResult;
    }

    /**
     * Sets the value of the transactionStatusResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransactionStatusResp }
     *     
     */
    public void setTransactionStatusResult(TransactionStatusResp value) {
        this.transactionStatusResult = value;
    }

}
