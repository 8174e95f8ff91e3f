/*
 * Root element ListTransactions with one Args child of type ListTransactionArgs, which supplies
 * paging, sort and filter settings plus whatever StandardArgs holds.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "args"
})
@XmlRootElement(name = "ListTransactions")
public class ListTransactions {

    // If this stays null, the Args element is left out, so none of those settings reach the XML,
    // including the primitives that are otherwise always written.
    @XmlElement(name = "Args")
    protected ListTransactionArgs args;

    /**
     * Gets the value of the args property.
     * 
     * @return
     *     possible object is
     *     {@link ListTransactionArgs }
     *     
     */
    public ListTransactionArgs getArgs() {
        return args;
    }

    /**
     * Sets the value of the args property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListTransactionArgs }
     *     
     */
    public void setArgs(ListTransactionArgs value) {
        this.args = value;
    }

}
