/*
 * Arguments for listing delivery nodes: the inherited login institution plus a separate
 * SelectedInstitutionId.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListDeliveryNodesArgs", propOrder = {
        "selectedInstitutionId"
})
public class ListDeliveryNodesArgs
        extends ChosenInstitutionArgs {

    // Same element name as in CreateTransactionArgs; the two classes share no parent below
    // ChosenInstitutionArgs, so each declares its own.
    @XmlElement(name = "SelectedInstitutionId")
    protected String selectedInstitutionId;

    public String getSelectedInstitutionId() {
        return selectedInstitutionId;
    }

    public void setSelectedInstitutionId(String value) {
        this.selectedInstitutionId = value;
    }

}
