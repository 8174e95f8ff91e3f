/*
 * Extends RequestNew with the details of a transaction that already exists, so one object carries
 * both the request fields and its current state. Most values arrive as display strings, including
 * names for status, priority and type rather than their ids, and the two institutions are nested
 * Institution objects. Fields bind directly and are written after the inherited RequestNew
 * elements, in propOrder sequence.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExisitingTransaction", propOrder = {
        "description",
        "direction",
        "initiatingInstitution",
        "lastUpdated",
        "priorityName",
        "respondingInstitution",
        "sendToWorklist",
        "statusName",
        "trackingNumber",
        "typeName"
})
public class ExisitingTransaction
        extends RequestNew {

    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Direction")
    protected String direction;
    // Nested Institution objects, each written with its own InstitutionCode, InstitutionId,
    // InstitutionName and NACSCode children; null leaves the element out.
    @XmlElement(name = "InitiatingInstitution")
    protected Institution initiatingInstitution;
    // Held as a plain string, not a date type, so no parsing or time zone handling happens here;
    // callers must interpret the format themselves.
    @XmlElement(name = "LastUpdated")
    protected String lastUpdated;
    @XmlElement(name = "PriorityName")
    protected String priorityName;
    @XmlElement(name = "RespondingInstitution")
    protected Institution respondingInstitution;
    // Primitive boolean, so it defaults to false and is always written; false cannot be told apart
    // from never set.
    @XmlElement(name = "SendToWorklist")
    protected boolean sendToWorklist;
    @XmlElement(name = "StatusName")
    protected String statusName;
    // Kept as a string, so the value passes through exactly as received, character for character.
    @XmlElement(name = "TrackingNumber")
    protected String trackingNumber;
    @XmlElement(name = "TypeName")
    protected String typeName;

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String value) {
        this.direction = value;
    }

    public Institution getInitiatingInstitution() {
        return initiatingInstitution;
    }

    public void setInitiatingInstitution(Institution value) {
        this.initiatingInstitution = value;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String value) {
        this.lastUpdated = value;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String value) {
        this.priorityName = value;
    }

    public Institution getRespondingInstitution() {
        return respondingInstitution;
    }

    public void setRespondingInstitution(Institution value) {
        this.respondingInstitution = value;
    }

    public boolean isSendToWorklist() {
        return sendToWorklist;
    }

    public void setSendToWorklist(boolean value) {
        this.sendToWorklist = value;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String value) {
        this.statusName = value;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String value) {
        this.trackingNumber = value;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String value) {
        this.typeName = value;
    }

}
