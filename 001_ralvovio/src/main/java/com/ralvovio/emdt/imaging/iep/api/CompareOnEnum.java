/*
 * Maps the two XML strings Accession and StudyUID to enum constants, and back through value and
 * fromValue.
 */
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "CompareOnEnum")
@XmlEnum
public enum CompareOnEnum {

    @XmlEnumValue("Accession")
    ACCESSION("Accession"),
    @XmlEnumValue("StudyUID")
    STUDY_UID("StudyUID");
    private final String value;

    CompareOnEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches each constant's string exactly and case-sensitively; anything else, including
     * "studyuid" or null, ends in IllegalArgumentException.
     */
    public static CompareOnEnum fromValue(String v) {
        for (CompareOnEnum c : CompareOnEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
