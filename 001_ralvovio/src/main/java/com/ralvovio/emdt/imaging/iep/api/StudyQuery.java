/*
 * Binds a study query made of a required CompareOn choice and two optional text keys, Accession
 * and StudyUID. The CompareOnEnum value is written first, and each key follows only when it is not
 * null.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyQuery complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyQuery">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CompareOn" type="{}CompareOnEnum"/>
 *         &lt;element name="Accession" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="StudyUID" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyQuery", propOrder = {
    "compareOn",
    "accession",
    "studyUID"
})
public class StudyQuery {

    // required = true marks the element as mandatory in the schema, but nothing in this class
    // stops the field from being left null.
    @XmlElement(name = "CompareOn", required = true)
    protected CompareOnEnum compareOn;
    // Both keys may be set at once; this class neither checks that the key matching compareOn is
    // filled nor clears the other one.
    @XmlElement(name = "Accession")
    protected String accession;
    // The element is StudyUID, with upper-case UID, while StudyResult binds a separate StudyUid
    // element. XML names are case sensitive, so the two are not interchangeable.
    @XmlElement(name = "StudyUID")
    protected String studyUID;

    /**
     * Gets the value of the compareOn property.
     * 
     * @return
     *     possible object is
     *     {@link CompareOnEnum }
     *     
     */
    public CompareOnEnum getCompareOn() {
        return compareOn;
    }

    /**
     * Sets the value of the compareOn property.
     * 
     * @param value
     *     allowed object is
     *     {@link CompareOnEnum }
     *     
     */
    public void setCompareOn(CompareOnEnum value) {
        this.compareOn = value;
    }

    /**
     * Gets the value of the accession property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccession() {
        return accession;
    }

    /**
     * Sets the value of the accession property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccession(String value) {
        this.accession = value;
    }

    /**
     * Gets the value of the studyUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyUID() {
        return studyUID;
    }

    /**
     * Sets the value of the studyUID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyUID(String value) {
        this.studyUID = value;
    }

}
