/*
 * Binds a study as reported back in results. It extends StudyRequest, so the four inherited
 * elements come first and these nine optional text elements follow in propOrder. All values are
 * strings carried without conversion, and each accessor pair only reads or writes its own field. A
 * null field is omitted when marshalling, and an absent element leaves its field null.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StudyResult complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StudyResult">
 *   &lt;complexContent>
 *     &lt;extension base="{}StudyRequest">
 *       &lt;sequence>
 *         &lt;element name="AeTitle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="StudyUid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PatientName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Patientdob" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PatientId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AeTitleId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="PatientGender" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OtherPatientIds" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="OtherPatientNames" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StudyResult", propOrder = {
    "aeTitle",
    "studyUid",
    "patientName",
    "patientdob",
    "patientId",
    "aeTitleId",
    "patientGender",
    "otherPatientIds",
    "otherPatientNames"
})
public class StudyResult
    extends StudyRequest
{

    // AeTitle and AeTitleId are separate elements and are not adjacent in the output: studyUid and
    // several patient fields are written between them. Nothing keeps the two consistent.
    @XmlElement(name = "AeTitle")
    protected String aeTitle;
    // The element is StudyUid, which differs in case from the StudyUID of StudyQuery; since XML
    // names are case sensitive, one cannot stand in for the other.
    @XmlElement(name = "StudyUid")
    protected String studyUid;
    // A single text element, unlike RequestNew, which splits the name into first, middle and last
    // parts; nothing here splits or joins names.
    @XmlElement(name = "PatientName")
    protected String patientName;
    // The name attribute keeps Patientdob with its lower-case ending exactly. Changing its case
    // would stop the element from matching.
    @XmlElement(name = "Patientdob")
    protected String patientdob;
    // Holds one identifier, while otherPatientIds is a separate string; nothing merges or compares
    // them.
    @XmlElement(name = "PatientId")
    protected String patientId;
    @XmlElement(name = "AeTitleId")
    protected String aeTitleId;
    // Free text with no allowed-value check.
    @XmlElement(name = "PatientGender")
    protected String patientGender;
    // A plural name but a single String: if several values arrive packed into it, separating them
    // is left to the caller.
    @XmlElement(name = "OtherPatientIds")
    protected String otherPatientIds;
    // Like otherPatientIds, one String whatever it contains; no splitting happens here.
    @XmlElement(name = "OtherPatientNames")
    protected String otherPatientNames;

    /**
     * Gets the value of the aeTitle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAeTitle() {
        return aeTitle;
    }

    /**
     * Sets the value of the aeTitle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAeTitle(String value) {
        this.aeTitle = value;
    }

    /**
     * Gets the value of the studyUid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStudyUid() {
        // Returns only this field; there is no fallback to any inherited value.
        return studyUid;
    }

    /**
     * Sets the value of the studyUid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStudyUid(String value) {
        this.studyUid = value;
    }

    /**
     * Gets the value of the patientName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientName() {
        return patientName;
    }

    /**
     * Sets the value of the patientName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientName(String value) {
        this.patientName = value;
    }

    /**
     * Gets the value of the patientdob property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientdob() {
        // Returns text, not a date, so it has to be parsed before dates can be compared.
        return patientdob;
    }

    /**
     * Sets the value of the patientdob property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientdob(String value) {
        this.patientdob = value;
    }

    /**
     * Gets the value of the patientId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientId() {
        return patientId;
    }

    /**
     * Sets the value of the patientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientId(String value) {
        this.patientId = value;
    }

    /**
     * Gets the value of the aeTitleId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAeTitleId() {
        return aeTitleId;
    }

    /**
     * Sets the value of the aeTitleId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAeTitleId(String value) {
        this.aeTitleId = value;
    }

    /**
     * Gets the value of the patientGender property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPatientGender() {
        return patientGender;
    }

    /**
     * Sets the value of the patientGender property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPatientGender(String value) {
        this.patientGender = value;
    }

    /**
     * Gets the value of the otherPatientIds property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherPatientIds() {
        return otherPatientIds;
    }

    /**
     * Sets the value of the otherPatientIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherPatientIds(String value) {
        this.otherPatientIds = value;
    }

    /**
     * Gets the value of the otherPatientNames property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOtherPatientNames() {
        return otherPatientNames;
    }

    /**
     * Sets the value of the otherPatientNames property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOtherPatientNames(String value) {
        this.otherPatientNames = value;
    }

}
