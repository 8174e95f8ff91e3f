/*
 * Root request element CreateTransaction, wrapping a single Args child of type
 * CreateTransactionArgs; the empty XmlType name makes its type anonymous and tied to this element.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "args"
})
@XmlRootElement(name = "CreateTransaction")
public class CreateTransaction {

    // Stays null unless set, and then no Args element is written.
    @XmlElement(name = "Args")
    protected CreateTransactionArgs args;

    public CreateTransactionArgs getArgs() {
        return args;
    }

    public void setArgs(CreateTransactionArgs value) {
        this.args = value;
    }

}
