/*
 * Holds the StudyRequest entries that marshal as repeated StudyRequest elements; nillable lets a
 * null entry appear as a nil element.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfStudyRequest", propOrder = {
        "studyRequest"
})
public class ArrayOfStudyRequest {

    @XmlElement(name = "StudyRequest", nillable = true)
    protected List<StudyRequest> studyRequest;

    // Lazily creates the list, so the result is never null and additions go straight into this
    // object.
    public List<StudyRequest> getStudyRequest() {
        if (studyRequest == null) {
            studyRequest = new ArrayList<>();
        }
        return this.studyRequest;
    }

    public void setStudyRequest(List<StudyRequest> studyRequest) {
        this.studyRequest = studyRequest;
    }

}
