/*
 * Immutable record of one item row, tied to its meeting by meetingId, holding the patient's id and
 * names, the discussed flag and the item guid. The constructor fixes every value and only getters
 * follow.
 */
package com.ralvovio.emdt.dto;

public class MeetingItemProjection {
    private final Integer meetingId;
    private final Integer itemId;
    private final Integer patientId;
    private final String patientForename;
    private final String patientSurname;
    private final Boolean discussed;
    private final String itemGuid;

    /**
     * Parameters are positional: itemId and patientId are adjacent Integers and the two names are
     * adjacent Strings, so a swapped pair compiles silently; discussed may arrive as null.
     */
    public MeetingItemProjection(
        Integer meetingId,
        Integer itemId,
        Integer patientId,
        String patientForename,
        String patientSurname,
        Boolean discussed,
        String itemGuid) {
        this.meetingId = meetingId;
        this.itemId = itemId;
        this.patientId = patientId;
        this.patientForename = patientForename;
        this.patientSurname = patientSurname;
        this.discussed = discussed;
        this.itemGuid = itemGuid;
    }

    public Integer getMeetingId() {
        return meetingId;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Integer getPatientId() {
        return patientId;
    }

    public String getPatientForename() {
        return patientForename;
    }

    public String getPatientSurname() {
        return patientSurname;
    }

    public Boolean getDiscussed() {
        return discussed;
    }

    public String getItemGuid() {
        return itemGuid;
    }
}
