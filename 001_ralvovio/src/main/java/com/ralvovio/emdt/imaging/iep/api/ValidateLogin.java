/*
 * Binds the ValidateLogin root element, a wrapper whose single child, Args, carries a LoginArgs. A
 * wrapper with args left null still marshals, as an element with no child.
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
 *         &lt;element name="Args" type="{}LoginArgs" minOccurs="0"/>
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
@XmlRootElement(name = "ValidateLogin")
public class ValidateLogin {

    // When null, the Args element is omitted and ValidateLogin is written empty.
    @XmlElement(name = "Args")
    protected LoginArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link LoginArgs }
     *     
     */
    public LoginArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link LoginArgs }
     *     
     */
    public void setArgs(LoginArgs value) {
        this.args = value;
    }

}
