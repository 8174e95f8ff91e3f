/*
 * Adds a LoginInstitutionId element to the StandardArgs base and is the shared parent of the
 * per-operation argument types listed in XmlSeeAlso.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChosenInstitutionArgs", propOrder = {
        "loginInstitutionId"
})
@XmlSeeAlso({
        // Listing the subclasses lets a JAXB context built from this type also know them, so a
        // subtype instance can be marshalled where this base type is declared.
        ListInstitutionsArgs.class,
        ListDeliveryNodesArgs.class,
        DicomQueryArgs.class,
        TransactionStatusArgs.class,
        ListTransactionTypesArgs.class,
        ListPriorityTypesArgs.class,
        CreationArgs.class
})
public class ChosenInstitutionArgs
        extends StandardArgs {

    @XmlElement(name = "LoginInstitutionId")
    protected String loginInstitutionId;

    public String getLoginInstitutionId() {
        return loginInstitutionId;
    }

    public void setLoginInstitutionId(String value) {
        this.loginInstitutionId = value;
    }

}
