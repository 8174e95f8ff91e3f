/*
 * Identifies an institution by code, id, name and NACSCode, all strings written in that element
 * order; ChosenInstitutionArgs and ListDeliveryNodesArgs refer to institutions by id strings
 * instead of this object.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Institution", propOrder = {
        "institutionCode",
        "institutionId",
        "institutionName",
        "nacsCode"
})
public class Institution {

    // Code and id are separate fields; nothing here ties one to the other.
    @XmlElement(name = "InstitutionCode")
    protected String institutionCode;
    @XmlElement(name = "InstitutionId")
    protected String institutionId;
    @XmlElement(name = "InstitutionName")
    protected String institutionName;
    // The field is nacsCode but the XML element is NACSCode, and the accessors keep the upper-case
    // form as getNACSCode and setNACSCode.
    @XmlElement(name = "NACSCode")
    protected String nacsCode;

    public String getInstitutionCode() {
        return institutionCode;
    }

    public void setInstitutionCode(String value) {
        this.institutionCode = value;
    }

    public String getInstitutionId() {
        return institutionId;
    }

    public void setInstitutionId(String value) {
        this.institutionId = value;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public void setInstitutionName(String value) {
        this.institutionName = value;
    }

    public String getNACSCode() {
        return nacsCode;
    }

    public void setNACSCode(String value) {
        this.nacsCode = value;
    }

}
