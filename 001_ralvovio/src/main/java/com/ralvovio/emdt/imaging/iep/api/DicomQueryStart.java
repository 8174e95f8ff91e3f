/*
 * Root element DicomQueryStart whose only content is an Args child of type DicomQueryArgs; an
 * unset args leaves the element empty.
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
@XmlRootElement(name = "DicomQueryStart")
public class DicomQueryStart {

    // Named Args as in CreateTransaction and ListDeliveryNodes, so only the Java type differs
    // between these request wrappers.
    @XmlElement(name = "Args")
    protected DicomQueryArgs args;

    public DicomQueryArgs getArgs() {
        return args;
    }

    public void setArgs(DicomQueryArgs value) {
        this.args = value;
    }

}
