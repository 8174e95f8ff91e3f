/*
 * Response body for transaction creation: the StandardResponse fields plus a RequestResults
 * element holding an ArrayOfRequestNewResponse.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreateTransactionResp", propOrder = {
        "requestResults"
})
public class CreateTransactionResp
        extends StandardResponse {

    // Null when the reply had no RequestResults element, so callers check before reading it.
    @XmlElement(name = "RequestResults")
    protected ArrayOfRequestNewResponse requestResults;

    public ArrayOfRequestNewResponse getRequestResults() {
        return requestResults;
    }

    public void setRequestResults(ArrayOfRequestNewResponse value) {
        this.requestResults = value;
    }

}
