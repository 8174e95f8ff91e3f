/*
 * Adds TxUsername and TxPassword elements to ChosenInstitutionArgs; CreateTransactionArgs extends
 * it, and XmlSeeAlso registers that subclass with the binding context.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The order in propOrder is the order the elements are written, so TxPassword precedes TxUsername
 * on the wire.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreationArgs", propOrder = {
        "txPassword",
        "txUsername"
})
@XmlSeeAlso({
        CreateTransactionArgs.class
})
public class CreationArgs
        extends ChosenInstitutionArgs {

    @XmlElement(name = "TxPassword")
    protected String txPassword;
    @XmlElement(name = "TxUsername")
    protected String txUsername;

    public String getTxPassword() {
        return txPassword;
    }

    public void setTxPassword(String value) {
        this.txPassword = value;
    }

    public String getTxUsername() {
        return txUsername;
    }

    public void setTxUsername(String value) {
        this.txUsername = value;
    }

}
