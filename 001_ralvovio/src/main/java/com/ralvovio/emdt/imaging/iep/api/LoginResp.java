/*
 * Extends StandardResponse with four elements: a home institution id, a list of institutions, a
 * list of modality strings and a session key, written in that order. Each is a reference bound by
 * field, so any of them is null when its element is absent from the reply.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LoginResp complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LoginResp", propOrder = {
    "homeInstitutionId",
    "institutions",
    "modalities",
    "sessionKey"
})
public class LoginResp
    extends StandardResponse
{

    // A plain string id; nothing here checks that it matches an entry in institutions.
    @XmlElement(name = "HomeInstitutionId")
    protected String homeInstitutionId;
    // ListInstitutionsResp uses the same holder type, so institution lists from both replies can
    // be handled the same way.
    @XmlElement(name = "Institutions")
    protected ArrayOfInstitution institutions;
    // Modalities arrive as an ArrayOfString holder rather than a Java list, and the getter returns
    // that holder itself.
    @XmlElement(name = "Modalities")
    protected ArrayOfString modalities;
    // Kept exactly as received. A null here means the reply had no SessionKey element, so callers
    // should check it before using it.
    @XmlElement(name = "SessionKey")
    protected String sessionKey;

    /**
     * Gets the value of the homeInstitutionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHomeInstitutionId() {
        return homeInstitutionId;
    }

    /**
     * Sets the value of the homeInstitutionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHomeInstitutionId(String value) {
        this.homeInstitutionId = value;
    }

    /**
     * Gets the value of the institutions property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfInstitution }
     *     
     */
    public ArrayOfInstitution getInstitutions() {
        return institutions;
    }

    /**
     * Sets the value of the institutions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfInstitution }
     *     
     */
    public void setInstitutions(ArrayOfInstitution value) {
        this.institutions = value;
    }

    /**
     * Gets the value of the modalities property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfString }
     *     
     */
    public ArrayOfString getModalities() {
        return modalities;
    }

    /**
     * Sets the value of the modalities property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfString }
     *     
     */
    public void setModalities(ArrayOfString value) {
        this.modalities = value;
    }

    /**
     * Gets the value of the sessionKey property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Sets the value of the sessionKey property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSessionKey(String value) {
        this.sessionKey = value;
    }

}
