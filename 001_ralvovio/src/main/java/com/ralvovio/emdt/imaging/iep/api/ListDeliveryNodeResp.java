/*
 * Response body listing delivery nodes: StandardResponse fields plus a DeliveryNodes element of
 * type ArrayOfDeliveryNode, the same wrapper type DicomQueryArgs sends.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListDeliveryNodeResp", propOrder = {
        "deliveryNodes"
})
public class ListDeliveryNodeResp
        extends StandardResponse {

    // Null when the reply has no DeliveryNodes element.
    @XmlElement(name = "DeliveryNodes")
    protected ArrayOfDeliveryNode deliveryNodes;

    public ArrayOfDeliveryNode getDeliveryNodes() {
        return deliveryNodes;
    }

    public void setDeliveryNodes(ArrayOfDeliveryNode value) {
        this.deliveryNodes = value;
    }

}
