/*
 * One query's outcome: it echoes a StudyQuery, carries a query handle string and an
 * ArrayOfStudyResult of studies, and extends StandardResponse so each entry has its own standard
 * response fields.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DicomQueryResult", propOrder = {
        "query",
        "queryHandle",
        "studies"
})
public class DicomQueryResult
        extends StandardResponse {

    @XmlElement(name = "Query")
    protected StudyQuery query;
    // Opaque string passed through as received; nothing here parses it.
    @XmlElement(name = "QueryHandle")
    protected String queryHandle;
    // Shares the element name Studies with DicomQueryArgs but holds StudyResult items rather than
    // StudyQuery items.
    @XmlElement(name = "Studies")
    protected ArrayOfStudyResult studies;

    public StudyQuery getQuery() {
        return query;
    }

    public void setQuery(StudyQuery value) {
        this.query = value;
    }

    public String getQueryHandle() {
        return queryHandle;
    }

    public void setQueryHandle(String value) {
        this.queryHandle = value;
    }

    public ArrayOfStudyResult getStudies() {
        return studies;
    }

    public void setStudies(ArrayOfStudyResult value) {
        this.studies = value;
    }

}
