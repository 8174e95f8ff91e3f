/*
 * Holds three string elements, written in the order Password, Username, Vendor as propOrder fixes
 * it. Unlike ListTransactionArgs, it extends nothing, so it carries no inherited elements. JAXB
 * binds the fields directly.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LoginArgs complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginArgs", propOrder = {
    "password",
    "username",
    "vendor"
})
public class LoginArgs {

    // The password is held and marshalled as a plain String exactly as set, with no encoding or
    // masking in this class. A null value leaves the Password element out.
    @XmlElement(name = "Password")
    protected String password;
    @XmlElement(name = "Username")
    protected String username;
    // Free text with no check; as with the other two fields, null leaves the element out.
    @XmlElement(name = "Vendor")
    protected String vendor;

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        // Stores the value exactly as given, including null or an empty string.
        this.password = value;
    }

    /**
     * Gets the value of the username property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUsername(String value) {
        this.username = value;
    }

    /**
     * Gets the value of the vendor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendor() {
        return vendor;
    }

    /**
     * Sets the value of the vendor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendor(String value) {
        this.vendor = value;
    }

}
