package com.ralvovio.webapp.activation.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for activateResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="activateResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://service.activation.webapp.ralvovio.com/}signedProperties" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activateResponse", propOrder = { "_return" })
public class ActivateResponse
{

    // The field is named _return because return is a Java keyword; this maps it back to the XML
    // element name.
    @XmlElement(name = "return")
    protected SignedProperties _return;

    /**
     * Gets the value of the return property.
     * 
     * @return possible object is {@link SignedProperties }
     * 
     */
    public SignedProperties getReturn()
    {
        // Null when the optional return element was absent from the response, since minOccurs is
        // 0.
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value allowed object is {@link SignedProperties }
     * 
     */
    public void setReturn(SignedProperties value)
    {
        this._return = value;
    }

}
