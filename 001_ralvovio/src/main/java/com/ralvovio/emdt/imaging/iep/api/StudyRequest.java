/*
 * Binds a single study with four optional text elements: StudyDate, AccessionNumber,
 * StudyDescription and ImageCount. StudyResult extends this class, and the XmlSeeAlso entry makes
 * JAXB bind that subclass whenever this type is bound, so a place typed as StudyRequest can carry
 * a StudyResult through xsi:type. The subclass's own elements are written after these four.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="StudyDate" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AccessionNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="StudyDescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ImageCount" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyRequest", propOrder = {
    "studyDate",
    "accessionNumber",
    "studyDescription",
    "imageCount"
})
@XmlSeeAlso({
    StudyResult.class
})
public class StudyRequest {

    // A String, so any date format passes through without parsing or conversion.
    @XmlElement(name = "StudyDate")
    protected String studyDate;
    // Nothing in this class compares this value with the RequestAccessionNumber of RequestNew.
    @XmlElement(name = "AccessionNumber")
    protected String accessionNumber;
    @XmlElement(name = "StudyDescription")
    protected String studyDescription;
    // Text, not a number, so no conversion happens and non-numeric text is carried as is.
    // Arithmetic on it needs a parse first: Integer.parseInt("12") gives 12, and non-numeric text
    // throws NumberFormatException.
    @XmlElement(name = "ImageCount")
    protected String imageCount;

    /**
     * Gets the value of the studyDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyDate() {
        return studyDate;
    }

    /**
     * Sets the value of the studyDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyDate(String value) {
        this.studyDate = value;
    }

    /**
     * Gets the value of the accessionNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAccessionNumber() {
        return accessionNumber;
    }

    /**
     * Sets the value of the accessionNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAccessionNumber(String value) {
        this.accessionNumber = value;
    }

    /**
     * Gets the value of the studyDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyDescription() {
        return studyDescription;
    }

    /**
     * Sets the value of the studyDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyDescription(String value) {
        this.studyDescription = value;
    }

    /**
     * Gets the value of the imageCount property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getImageCount() {
        // Returns the raw text, or null when the element was absent.
        return imageCount;
    }

    /**
     * Sets the value of the imageCount property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setImageCount(String value) {
        this.imageCount = value;
    }

}
