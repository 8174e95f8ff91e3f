/*
 * Binds the common result header of service replies: an optional ContextMethod, a required integer
 * ResultCode and an optional ResultMessage, written in that order. Reply types such as
 * RequestNewResponse and TransactionStatusResp extend this class, so their own elements follow
 * these three. The XmlSeeAlso list makes JAXB know every listed reply type whenever
 * StandardResponse is bound.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StandardResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StandardResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ContextMethod" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ResultCode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="ResultMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StandardResponse", propOrder = {
    "contextMethod",
    "resultCode",
    "resultMessage"
})
@XmlSeeAlso({
    ListInstitutionsResp.class,
    ListTransactionTypeResp.class,
    TransactionStatusResp.class,
    CreateTransactionResp.class,
    ListDeliveryNodeResp.class,
    DicomQueryResp.class,
    LoginResp.class,
    ListPriorityTypesResp.class,
    ListTransactionResp.class,
    DicomQueryResult.class,
    RequestNewResponse.class
})
public class StandardResponse {

    @XmlElement(name = "ContextMethod")
    protected String contextMethod;
    // A primitive int, so it can never be null. A reply without a ResultCode element unmarshals to
    // 0, which cannot be told apart from a reply that really sent 0, and the element is always
    // written when marshalling.
    @XmlElement(name = "ResultCode")
    protected int resultCode;
    // Optional text beside ResultCode; nothing here ties a particular message to a particular
    // code.
    @XmlElement(name = "ResultMessage")
    protected String resultMessage;

    /**
     * Gets the value of the contextMethod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContextMethod() {
        return contextMethod;
    }

    /**
     * Sets the value of the contextMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContextMethod(String value) {
        this.contextMethod = value;
    }

    /**
     * Gets the value of the resultCode property.
     * 
     */
    public int getResultCode() {
        // Returns 0 for a freshly built object or for a reply that lacked the element.
        return resultCode;
    }

    /**
     * Sets the value of the resultCode property.
     * 
     */
    public void setResultCode(int value) {
        this.resultCode = value;
    }

    /**
     * Gets the value of the resultMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultMessage() {
        return resultMessage;
    }

    /**
     * Sets the value of the resultMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultMessage(String value) {
        this.resultMessage = value;
    }

}
