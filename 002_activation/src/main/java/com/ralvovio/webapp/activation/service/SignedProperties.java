package com.ralvovio.webapp.activation.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for signedProperties complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="signedProperties">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="properties" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="signature" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "signedProperties", propOrder = { "properties", "signature" })
public class SignedProperties
{

    // Written as base64Binary in XML; JAXB encodes and decodes the bytes. Null when the element is
    // absent.
    protected byte[] properties;

    // Follows properties in the XML sequence, as fixed by propOrder.
    protected byte[] signature;

    /**
     * Gets the value of the properties property.
     * 
     * @return possible object is byte[]
     */
    public byte[] getProperties()
    {
        // Returns the stored array itself, so changes made by the caller alter this object.
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value allowed object is byte[]
     */
    public void setProperties(final byte[] value)
    {
        // Keeps the caller's array without copying it.
        this.properties = value;
    }

    /**
     * Gets the value of the signature property.
     * 
     * @return possible object is byte[]
     */
    public byte[] getSignature()
    {
        return signature;
    }

    /**
     * Sets the value of the signature property.
     * 
     * @param value allowed object is byte[]
     */
    public void setSignature(final byte[] value)
    {
        this.signature = value;
    }

}
