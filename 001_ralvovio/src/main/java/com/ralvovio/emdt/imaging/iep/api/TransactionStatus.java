/*
 * Binds the TransactionStatus request wrapper, a root element whose only child, Args, carries a
 * TransactionStatusArgs. The empty type name makes this an anonymous type defined by the element
 * itself rather than a named schema type.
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
 *         &lt;element name="Args" type="{}TransactionStatusArgs" minOccurs="0"/>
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
    "args"
})
@XmlRootElement(name = "TransactionStatus")
public class TransactionStatus {

    // When null, no Args child is written, and the root element is empty.
    @XmlElement(name = "Args")
    protected TransactionStatusArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link TransactionStatusArgs }
     *     
     */
    public TransactionStatusArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransactionStatusArgs }
     *     
     */
    public void setArgs(TransactionStatusArgs value) {
        this.args = value;
    }

}
