/*
 * Describes one delivery node with an id, a name and a virtual-node flag, marshalled in that
 * element order.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeliveryNode", propOrder = {
        "deliveryNodeId",
        "deliveryNodeName",
        "isVirtualNode"
})
public class DeliveryNode {

    @XmlElement(name = "DeliveryNodeId")
    protected String deliveryNodeId;
    @XmlElement(name = "DeliveryNodeName")
    protected String deliveryNodeName;
    // Declared as XML unsignedByte, so valid values run 0 to 255; a Java short is used because
    // byte tops out at 127.
    @XmlElement(name = "IsVirtualNode")
    @XmlSchemaType(name = "unsignedByte")
    protected short isVirtualNode;

    public String getDeliveryNodeId() {
        return deliveryNodeId;
    }

    public void setDeliveryNodeId(String value) {
        this.deliveryNodeId = value;
    }

    public String getDeliveryNodeName() {
        return deliveryNodeName;
    }

    public void setDeliveryNodeName(String value) {
        this.deliveryNodeName = value;
    }

    // A primitive, so it is 0 rather than null when never set, and the element is always written.
    public short getIsVirtualNode() {
        return isVirtualNode;
    }

    public void setIsVirtualNode(short value) {
        this.isVirtualNode = value;
    }

}
