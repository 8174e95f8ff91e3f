/*
 * Root element CreateTransactionResponse that wraps the CreateTransactionResp payload under a
 * CreateTransactionResult child, pairing by name with the CreateTransaction request element.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "createTransactionResult"
})
@XmlRootElement(name = "CreateTransactionResponse")
public class CreateTransactionResponse {

    @XmlElement(name = "CreateTransactionResult")
    protected CreateTransactionResp createTransactionResult;

    // Returns the inner result directly; unwrap it here to reach the inherited StandardResponse
    // fields and RequestResults.
    public CreateTransactionResp getCreateTransactionResult() {
        return createTransactionResult;
    }

    public void setCreateTransactionResult(CreateTransactionResp value) {
        this.createTransactionResult = value;
    }

}
