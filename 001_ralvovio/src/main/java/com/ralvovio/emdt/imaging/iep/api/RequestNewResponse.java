/*
 * Binds the reply to a new request. It inherits the ContextMethod, ResultCode and ResultMessage
 * header from StandardResponse and adds three optional text elements. Because the schema type is
 * an extension, the inherited elements are always written before TrackingNumber, TransactionId and
 * VendorTxCode.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestNewResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RequestNewResponse">
 *   &lt;complexContent>
 *     &lt;extension base="{}StandardResponse">
 *       &lt;sequence>
 *         &lt;element name="TrackingNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="VendorTxCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestNewResponse", propOrder = {
    "trackingNumber",
    "transactionId",
    "vendorTxCode"
})
public class RequestNewResponse
    extends StandardResponse
{

    // Each of these three fields is null when its element is absent from the reply; nothing here
    // fills a default or derives one value from another.
    @XmlElement(name = "TrackingNumber")
    protected String trackingNumber;
    @XmlElement(name = "TransactionId")
    protected String transactionId;
    // Shares its element name with the VendorTxCode of RequestNew but is an independent field;
    // nothing copies a value between the two.
    @XmlElement(name = "VendorTxCode")
    protected String vendorTxCode;

    /**
     * Gets the value of the trackingNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTrackingNumber() {
        // Returns the raw string as received, with no trimming or parsing.
        return trackingNumber;
    }

    /**
     * Sets the value of the trackingNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTrackingNumber(String value) {
        this.trackingNumber = value;
    }

    /**
     * Gets the value of the transactionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Sets the value of the transactionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionId(String value) {
        this.transactionId = value;
    }

    /**
     * Gets the value of the vendorTxCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorTxCode() {
        return vendorTxCode;
    }

    /**
     * Sets the value of the vendorTxCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorTxCode(String value) {
        this.vendorTxCode = value;
    }

}
