/*
 * Holds the StudyResult entries of a result set, each marshalled as a StudyResult element; there
 * is no setter, so callers fill it through the getter.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfStudyResult", propOrder = {
        "studyResult"
})
public class ArrayOfStudyResult {

    @XmlElement(name = "StudyResult", nillable = true)
    protected List<StudyResult> studyResult;

    // Returns the live list, creating an empty one when absent.
    public List<StudyResult> getStudyResult() {
        if (studyResult == null) {
            studyResult = new ArrayList<>();
        }
        return this.studyResult;
    }

}
