/*
 * Maps one request message between Java and XML through JAXB. Each protected field binds to a
 * capitalised child element, and the propOrder list, not the order of the field declarations,
 * fixes the order in which those elements are written. Every element is optional: a field left
 * null is left out when marshalling, and an absent element leaves its field null after
 * unmarshalling. The accessors only read and write the fields, with no checks, so rules on content
 * such as date format are left to callers or the receiving side. Studies nests an
 * ArrayOfStudyRequest and is the only field that is not a string.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestNew complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="RequestNew">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Studies" type="{}ArrayOfStudyRequest" minOccurs="0"/>
 *         &lt;element name="RequestAccessionNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestAddress1" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestAddress2" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestBirthDate" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestBodyPart" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestComments" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestCounty" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestFirstName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestGender" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestLastName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestMiddleNames" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestModality" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestNhsNumber" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestOtherPatientId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestPatientId" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestPostCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RequestTown" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="TransactionDate" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="VendorTxCode" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestNew", propOrder = {
    "studies",
    "requestAccessionNumber",
    "requestAddress1",
    "requestAddress2",
    "requestBirthDate",
    "requestBodyPart",
    "requestComments",
    "requestCounty",
    "requestFirstName",
    "requestGender",
    "requestLastName",
    "requestMiddleNames",
    "requestModality",
    "requestNhsNumber",
    "requestOtherPatientId",
    "requestPatientId",
    "requestPostCode",
    "requestTown",
    "transactionDate",
    "vendorTxCode"
})
@XmlSeeAlso({
    // Pulls ExisitingTransaction into any JAXB context built from RequestNew, so it is bound
    // without being listed separately; removing this entry would leave that type unknown to such a
    // context.
    ExisitingTransaction.class
})
public class RequestNew {

    // The order of these declarations does not affect the XML, because propOrder governs it. Each
    // field name must still appear in propOrder spelled exactly the same, and renaming a field
    // without updating that list makes JAXB reject the class when the context is built.
    @XmlElement(name = "RequestNhsNumber")
    protected String requestNhsNumber;
    // The name attribute is needed on every field. Without it JAXB would take the element name
    // from the field, for example requestPatientId instead of RequestPatientId, and the
    // capitalised element would no longer match.
    @XmlElement(name = "RequestPatientId")
    protected String requestPatientId;
    // Kept separate from requestPatientId and written as a distinct element; nothing here links,
    // compares or falls back between the two.
    @XmlElement(name = "RequestOtherPatientId")
    protected String requestOtherPatientId;
    // Stored as free text and never checked against the AccessionNumber of any entry under
    // Studies.
    @XmlElement(name = "RequestAccessionNumber")
    protected String requestAccessionNumber;
    // The name is split over three separate elements and nothing joins or splits them, so a caller
    // must fill each part it wants sent.
    @XmlElement(name = "RequestFirstName")
    protected String requestFirstName;
    @XmlElement(name = "RequestMiddleNames")
    protected String requestMiddleNames;
    @XmlElement(name = "RequestLastName")
    protected String requestLastName;
    // A plain String, not a date type, so whatever text is set is written verbatim and no parsing
    // error can arise here; a malformed value is not caught by this class.
    @XmlElement(name = "RequestBirthDate")
    protected String requestBirthDate;
    // Free text; no set of allowed values is enforced.
    @XmlElement(name = "RequestGender")
    protected String requestGender;
    // Although declared after the gender field, the address lines are written right after
    // RequestAccessionNumber, because propOrder places them there.
    @XmlElement(name = "RequestAddress1")
    protected String requestAddress1;
    @XmlElement(name = "RequestAddress2")
    protected String requestAddress2;
    @XmlElement(name = "RequestTown")
    protected String requestTown;
    @XmlElement(name = "RequestCounty")
    protected String requestCounty;
    @XmlElement(name = "RequestPostCode")
    protected String requestPostCode;
    // Like the birth date, kept as text, so marshalling applies no format or time zone conversion.
    @XmlElement(name = "TransactionDate")
    protected String transactionDate;
    @XmlElement(name = "RequestModality")
    protected String requestModality;
    @XmlElement(name = "RequestBodyPart")
    protected String requestBodyPart;
    @XmlElement(name = "RequestComments")
    protected String requestComments;
    // Written as the last element of the message. The reply type RequestNewResponse has an element
    // with the same name, but it is a separate field, and nothing copies one value into the other.
    @XmlElement(name = "VendorTxCode")
    protected String vendorTxCode;
    // Declared last but written first, since studies heads propOrder; when null, the whole Studies
    // element is omitted rather than written empty.
    @XmlElement(name = "Studies")
    protected ArrayOfStudyRequest studies;

    /**
     * Gets the value of the requestNhsNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestNhsNumber() {
        // Returns the value exactly as unmarshalled; null means the element was absent, because
        // there is no default.
        return requestNhsNumber;
    }

    /**
     * Sets the value of the requestNhsNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestNhsNumber(String value) {
        // Accepts null, which drops the element from the next marshalled output; no trimming or
        // validation is applied.
        this.requestNhsNumber = value;
    }

    /**
     * Gets the value of the requestPatientId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestPatientId() {
        // Returns the stored text unchanged; an empty string and null stay distinct, because the
        // first is written as an empty element and the second is omitted.
        return requestPatientId;
    }

    /**
     * Sets the value of the requestPatientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestPatientId(String value) {
        this.requestPatientId = value;
    }

    /**
     * Gets the value of the requestOtherPatientId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestOtherPatientId() {
        return requestOtherPatientId;
    }

    /**
     * Sets the value of the requestOtherPatientId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestOtherPatientId(String value) {
        this.requestOtherPatientId = value;
    }

    /**
     * Gets the value of the requestAccessionNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestAccessionNumber() {
        return requestAccessionNumber;
    }

    /**
     * Sets the value of the requestAccessionNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestAccessionNumber(String value) {
        this.requestAccessionNumber = value;
    }

    /**
     * Gets the value of the requestFirstName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestFirstName() {
        return requestFirstName;
    }

    /**
     * Sets the value of the requestFirstName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestFirstName(String value) {
        this.requestFirstName = value;
    }

    /**
     * Gets the value of the requestMiddleNames property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestMiddleNames() {
        return requestMiddleNames;
    }

    /**
     * Sets the value of the requestMiddleNames property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestMiddleNames(String value) {
        this.requestMiddleNames = value;
    }

    /**
     * Gets the value of the requestLastName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestLastName() {
        return requestLastName;
    }

    /**
     * Sets the value of the requestLastName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestLastName(String value) {
        this.requestLastName = value;
    }

    /**
     * Gets the value of the requestBirthDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestBirthDate() {
        return requestBirthDate;
    }

    /**
     * Sets the value of the requestBirthDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestBirthDate(String value) {
        // Any text is accepted: a date-only value and a date-time value are both sent exactly as
        // given.
        this.requestBirthDate = value;
    }

    /**
     * Gets the value of the requestGender property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestGender() {
        return requestGender;
    }

    /**
     * Sets the value of the requestGender property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestGender(String value) {
        this.requestGender = value;
    }

    /**
     * Gets the value of the requestAddress1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestAddress1() {
        return requestAddress1;
    }

    /**
     * Sets the value of the requestAddress1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestAddress1(String value) {
        this.requestAddress1 = value;
    }

    /**
     * Gets the value of the requestAddress2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestAddress2() {
        return requestAddress2;
    }

    /**
     * Sets the value of the requestAddress2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestAddress2(String value) {
        this.requestAddress2 = value;
    }

    /**
     * Gets the value of the requestTown property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestTown() {
        return requestTown;
    }

    /**
     * Sets the value of the requestTown property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestTown(String value) {
        this.requestTown = value;
    }

    /**
     * Gets the value of the requestCounty property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestCounty() {
        return requestCounty;
    }

    /**
     * Sets the value of the requestCounty property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestCounty(String value) {
        this.requestCounty = value;
    }

    /**
     * Gets the value of the requestPostCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestPostCode() {
        return requestPostCode;
    }

    /**
     * Sets the value of the requestPostCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestPostCode(String value) {
        this.requestPostCode = value;
    }

    /**
     * Gets the value of the transactionDate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * Sets the value of the transactionDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTransactionDate(String value) {
        // Overwrites any earlier value with no check on format.
        this.transactionDate = value;
    }

    /**
     * Gets the value of the requestModality property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestModality() {
        return requestModality;
    }

    /**
     * Sets the value of the requestModality property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestModality(String value) {
        this.requestModality = value;
    }

    /**
     * Gets the value of the requestBodyPart property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestBodyPart() {
        return requestBodyPart;
    }

    /**
     * Sets the value of the requestBodyPart property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestBodyPart(String value) {
        this.requestBodyPart = value;
    }

    /**
     * Gets the value of the requestComments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequestComments() {
        return requestComments;
    }

    /**
     * Sets the value of the requestComments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequestComments(String value) {
        this.requestComments = value;
    }

    /**
     * Gets the value of the vendorTxCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVendorTxCode() {
        return vendorTxCode;
    }

    /**
     * Sets the value of the vendorTxCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVendorTxCode(String value) {
        this.vendorTxCode = value;
    }

    /**
     * Gets the value of the studies property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfStudyRequest }
     *     
     */
    public ArrayOfStudyRequest getStudies() {
        // Returns the held ArrayOfStudyRequest itself rather than a copy, so changes made through
        // it alter what this request marshals.
        return studies;
    }

    /**
     * Sets the value of the studies property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfStudyRequest }
     *     
     */
    public void setStudies(ArrayOfStudyRequest value) {
        // Replaces the whole wrapper at once; passing null drops the Studies element with all its
        // entries.
        this.studies = value;
    }

}
