/*
 * Holds a username and a password as the JAXB root element LoginRequest; it is Serializable, with
 * a fixed serialVersionUID so that serialized forms stay compatible while the fields match.
 */
package com.ralvovio.webservices.entity;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;

@XmlRootElement(name = "LoginRequest")
public class LoginRequest implements Serializable{
	
	private static final long serialVersionUID = 4279757922300226998L;

	/**
	 * Both fields are null until set, and the setters store values without trimming or checks.
	 */
	protected String password;
    protected String username;

    /**
     * Gets the value of the password property.
     * 
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the username property.
     * 
     */
    public String getUsername() {
        return username;
    }

    /**
     * Sets the value of the username property.
     * 
     */
    public void setUsername(String value) {
        this.username = value;
    }
}
