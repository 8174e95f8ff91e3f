/*
 * Carries one request field as loose strings: the XML tag and DICOM tag that name it, its value,
 * an assigning authority, a bbradGenerated flag and the issuer of the study id. Every property is
 * a plain get/set pair with no validation. The exception is getValue, which turns missing values
 * into an empty string so callers can use the result without a null check.
 */
package com.ralvovio.emdt.imaging.bbrad;

/**
 * Holds information about a single field in a RequestItem.
 */
public class Field {

	/**
	 * xml tag from XSD
	 */
	private String xmlTag;

	/**
	 * dicom tag value
	 */
	private String dicomTag;

	/**
	 * element value
	 */
	private String value;

	/**
	 * element assigning authority
	 */
	private String assigningAuthority;

	/**
	 * true or false, indicates if BBRaD generated this field
	 */
	private String bbradGenerated;

	/**
	 * issuer of the study id
	 */
	private String issuerOfStudyId;

	/**
	 * Gets The XML tag.
	 * 
	 * @return The xml tag.
	 */
	public String getXmlTag() {
		return xmlTag;
	}

	/**
	 * Sets The XML tag.
	 * 
	 * @param xmlTag the xmlTag to set.
	 */
	public void setXmlTag(String xmlTag) {
		this.xmlTag = xmlTag;
	}

	/**
	 * Gets The DICOM tag.
	 * 
	 * @return The DICOM tag.
	 */
	public String getDicomTag() {
		return dicomTag;
	}

	/**
	 * Sets The DICOM tag.
	 * 
	 * @param dicomTag the dicomTag to set.
	 */
	public void setDicomTag(String dicomTag) {
		this.dicomTag = dicomTag;
	}

	/**
	 * Gets The value.
	 * 
	 * @return The value, or an empty string if it is null or "null".
	 */
	public String getValue() {
		// A real null and the literal text "null" both count as absent, so setValue(null) and
		// setValue("null") both make this return "", while "0" or " " come back unchanged.
		if (value != null && !value.equals("null")) {
			return value;
		}
		return "";
	}

	/**
	 * Sets The value.
	 * 
	 * @param value the value to set.
	 */
	public void setValue(String value) {
		// Stored as given; the "null" filtering happens only on read, so the raw value is kept in
		// the field.
		this.value = value;
	}

	/**
	 * Gets The assigning authority.
	 * 
	 * @return The assigning authority.
	 */
	public String getAssigningAuthority() {
		return assigningAuthority;
	}

	/**
	 * Sets The assigning authority.
	 * 
	 * @param assigningAuthority the assigningAuthority to set.
	 */
	public void setAssigningAuthority(String assigningAuthority) {
		this.assigningAuthority = assigningAuthority;
	}

	/**
	 * Gets the BBRad generated flag.
	 * @return The BBRad generated flag.
	 */
	public String getBbradGenerated() {
		// Returned as the stored string, not parsed to a boolean, and null when never set.
		return bbradGenerated;
	}

	/**
	 * Sets The BBRad flag.
	 * @param bbradGenerated the bbradGenerated to set.
	 */
	public void setBbradGenerated(String bbradGenerated) {
		this.bbradGenerated = bbradGenerated;
	}

	/**
	 * Sets the issuer of Study Id.
	 * @param issuerOfStudyId the issuer of the study id
	 */
	public void setIssuerOfStudyId(String issuerOfStudyId) {
		this.issuerOfStudyId = issuerOfStudyId;
	}

	/**
	 * Gets the issuer of Study Id.
	 * @return the issuer of the study id
	 */
	public String getIssuerOfStudyId() {
		return issuerOfStudyId;
	}
}
