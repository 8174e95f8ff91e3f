/*
 * Binds the ValidateLoginResponse root element, which wraps one optional ValidateLoginResult of
 * type LoginResp.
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
 *         &lt;element name="ValidateLoginResult" type="{}LoginResp" minOccurs="0"/>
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
    "validateLoginResult"
})
@XmlRootElement(name = "ValidateLoginResponse")
public class ValidateLoginResponse {

    // Null when the reply lacks the result element, so the login result can be reached only after
    // a null check.
    @XmlElement(name = "ValidateLoginResult")
    protected LoginResp validateLoginResult;

    /**
     * Gets the value of the validateLoginResult property.
     * 
     * @return
     *     possible object is
     *     {@link LoginResp }
     *     
     */
    public LoginResp getValidateLoginResult() {
        // Returns the held LoginResp itself rather than a copy.
        return validateLoginResult;
    }

    /**
     * Sets the value of the validateLoginResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginResp }
     *     
     */
    public void setValidateLoginResult(LoginResp value) {
        this.validateLoginResult = value;
    }

}
