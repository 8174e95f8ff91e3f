/*
 * Reply body for a DICOM query start: the StandardResponse fields plus a list of DicomQueryResult
 * entries, delivered inside DicomQueryStartResponse.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DicomQueryResp", propOrder = {
        "dicomQueryResults"
})
public class DicomQueryResp
        extends StandardResponse {

    // Null when the reply carried no DicomQueryResults element; check before iterating.
    @XmlElement(name = "DicomQueryResults")
    protected ArrayOfDicomQueryResult dicomQueryResults;

    public ArrayOfDicomQueryResult getDicomQueryResults() {
        return dicomQueryResults;
    }

    public void setDicomQueryResults(ArrayOfDicomQueryResult value) {
        this.dicomQueryResults = value;
    }

}
