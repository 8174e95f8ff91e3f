/*
 * Root request element ListDeliveryNodes whose only content is an Args child of type
 * ListDeliveryNodesArgs.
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
@XmlRootElement(name = "ListDeliveryNodes")
public class ListDeliveryNodes {

    // Left null, the request carries no Args element, so set it before marshalling.
    @XmlElement(name = "Args")
    protected ListDeliveryNodesArgs args;

    public ListDeliveryNodesArgs getArgs() {
        return args;
    }

    public void setArgs(ListDeliveryNodesArgs value) {
        this.args = value;
    }

}
