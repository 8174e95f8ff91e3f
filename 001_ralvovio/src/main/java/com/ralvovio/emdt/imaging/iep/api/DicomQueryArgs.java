/*
 * Arguments for starting a DICOM query under a chosen login institution: a query mode string, the
 * studies to look up, the delivery nodes to search and a patient id. DicomQueryStart wraps it as
 * its Args child.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DicomQueryArgs", propOrder = {
        "queryMode",
        "studies",
        "deliveryNodes",
        "patientId"
})
public class DicomQueryArgs
        extends ChosenInstitutionArgs {

    // A free string, not an enum, so whatever text is set is sent without local validation.
    @XmlElement(name = "QueryMode")
    protected String queryMode;
    // Each wrapper stays null unless set, and then its element is omitted.
    @XmlElement(name = "Studies")
    protected ArrayOfStudyQuery studies;
    @XmlElement(name = "DeliveryNodes")
    protected ArrayOfDeliveryNode deliveryNodes;
    @XmlElement(name = "PatientId")
    protected String patientId;

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String value) {
        this.queryMode = value;
    }

    public ArrayOfStudyQuery getStudies() {
        return studies;
    }

    public void setStudies(ArrayOfStudyQuery value) {
        this.studies = value;
    }

    public ArrayOfDeliveryNode getDeliveryNodes() {
        return deliveryNodes;
    }

    public void setDeliveryNodes(ArrayOfDeliveryNode value) {
        this.deliveryNodes = value;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String value) {
        this.patientId = value;
    }

}
