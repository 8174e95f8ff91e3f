/*
 * Root element DicomQueryStartResponse holding a DicomQueryStartResult child bound to
 * DicomQueryResp; the element name and Java type name differ.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "dicomQueryStartResult"
})
@XmlRootElement(name = "DicomQueryStartResponse")
public class DicomQueryStartResponse {

    @XmlElement(name = "DicomQueryStartResult")
    protected DicomQueryResp dicomQueryStartResult;

    // Returns null when the result element was missing; otherwise the DicomQueryResp with its
    // DicomQueryResults.
    public DicomQueryResp getDicomQueryStartResult() {
        return dicomQueryStartResult;
    }

    public void setDicomQueryStartResult(DicomQueryResp value) {
        this.dicomQueryStartResult = value;
    }

}
