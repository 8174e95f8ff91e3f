/*
 * Root element ListPriorityTypesResponse whose single ListPriorityTypesResult child is bound to
 * ListPriorityTypesResp. To read a reply, unmarshal this element and then follow the getter to the
 * priority type list.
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
    "listPriorityTypesResult"
})
@XmlRootElement(name = "ListPriorityTypesResponse")
public class ListPriorityTypesResponse {

    // Null if the reply carried no ListPriorityTypesResult element, so the getter can return null
    // even after an unmarshal that succeeded.
    @XmlElement(name = "ListPriorityTypesResult")
    protected ListPriorityTypesResp listPriorityTypesResult;

    /**
     * Gets the value of the listPriorityTypesResult property.
     * 
     * @return
     *     possible object is
     *     {@link ListPriorityTypesResp }
     *     
     */
    public ListPriorityTypesResp getListPriorityTypesResult() {
        return listPriorityTypesResult;
    }

    /**
     * Sets the value of the listPriorityTypesResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link ListPriorityTypesResp }
     *     
     */
    public void setListPriorityTypesResult(ListPriorityTypesResp value) {
        this.listPriorityTypesResult = value;
    }

}
