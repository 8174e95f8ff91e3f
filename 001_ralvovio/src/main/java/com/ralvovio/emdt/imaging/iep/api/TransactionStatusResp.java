/*
 * Binds the status reply. The StandardResponse header elements are written first, followed by an
 * optional Transaction element holding an ExisitingTransaction.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransactionStatusResp complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="TransactionStatusResp">
 *   &lt;complexContent>
 *     &lt;extension base="{}StandardResponse">
 *       &lt;sequence>
 *         &lt;element name="Transaction" type="{}ExisitingTransaction" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionStatusResp", propOrder = {
    "transaction"
})
public class TransactionStatusResp
    extends StandardResponse
{

    // Null when the reply carries no Transaction element, so a reader must check it even when a
    // ResultCode was received.
    @XmlElement(name = "Transaction")
    protected ExisitingTransaction transaction;

    /**
     * Gets the value of the transaction property.
     * 
     * @return
     *     possible object is
     *     {@link ExisitingTransaction }
     *     
     */
    public ExisitingTransaction getTransaction() {
        // Returns the held object, not a copy; edits made through it change what this response
        // marshals.
        return transaction;
    }

    /**
     * Sets the value of the transaction property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExisitingTransaction }
     *     
     */
    public void setTransaction(ExisitingTransaction value) {
        this.transaction = value;
    }

}
