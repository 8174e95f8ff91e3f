/*
 * Argument type for creating a transaction: on top of the login and credential fields inherited
 * through CreationArgs, it carries the requests to submit plus the ids of the chosen delivery
 * node, institution, priority and transaction type. Fields are bound directly and written in
 * propOrder sequence, after the elements of the base types.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateTransactionArgs", propOrder = {
        "requests",
        "selectedDeliveryNodeId",
        "selectedInstitutionId",
        "selectedPriorityId",
        "transactionTypeId"
})
public class CreateTransactionArgs
        extends CreationArgs {

    // The batch of request items to create; left null, no Requests element is sent.
    @XmlElement(name = "Requests")
    protected ArrayOfRequestNew requests;
    @XmlElement(name = "SelectedDeliveryNodeId")
    protected String selectedDeliveryNodeId;
    // Kept apart from the inherited LoginInstitutionId, so the institution logged in from and the
    // one selected are set independently.
    @XmlElement(name = "SelectedInstitutionId")
    protected String selectedInstitutionId;
    @XmlElement(name = "SelectedPriorityId")
    protected String selectedPriorityId;
    @XmlElement(name = "TransactionTypeId")
    protected String transactionTypeId;

    public ArrayOfRequestNew getRequests() {
        return requests;
    }

    public void setRequests(ArrayOfRequestNew value) {
        this.requests = value;
    }

    public String getSelectedDeliveryNodeId() {
        return selectedDeliveryNodeId;
    }

    public void setSelectedDeliveryNodeId(String value) {
        this.selectedDeliveryNodeId = value;
    }

    public String getSelectedInstitutionId() {
        return selectedInstitutionId;
    }

    public void setSelectedInstitutionId(String value) {
        this.selectedInstitutionId = value;
    }

    public String getSelectedPriorityId() {
        return selectedPriorityId;
    }

    public void setSelectedPriorityId(String value) {
        this.selectedPriorityId = value;
    }

    public String getTransactionTypeId() {
        return transactionTypeId;
    }

    public void setTransactionTypeId(String value) {
        this.transactionTypeId = value;
    }

}
