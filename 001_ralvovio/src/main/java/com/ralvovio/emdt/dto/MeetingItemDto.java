/*
 * Holds one meeting item, with the patient discussed and whether the item was discussed, as
 * mutable properties for MeetingDto's item list. Names mirror the item properties of
 * MeetingProjectionsDto, except patientFlag, which has no counterpart there.
 */
package com.ralvovio.emdt.dto;

public class MeetingItemDto {
    private Integer Meeting_items_id;
    private Integer Meeting_items_patientDiscussed_id;
    private String Meeting_items_patientDiscussed_forename;
    private String Meeting_items_patientDiscussed_surname;
    /**
     * Primitive boolean, so it reads false until set, whereas MeetingItemProjection carries
     * discussed as a nullable Boolean that needs a null check before it is passed in.
     */
    private boolean Meeting_items_discussed;
    private String Meeting_items_guid;
    /**
     * The only field with a non-default starting value: every new item reports true here until
     * setPatientFlag(false) is called.
     */
    private boolean patientFlag = true;

    public Integer getMeeting_items_id() {
        return Meeting_items_id;
    }

    public void setMeeting_items_id(Integer meeting_items_id) {
        Meeting_items_id = meeting_items_id;
    }

    public Integer getMeeting_items_patientDiscussed_id() {
        return Meeting_items_patientDiscussed_id;
    }

    public void setMeeting_items_patientDiscussed_id(Integer meeting_items_patientDiscussed_id) {
        Meeting_items_patientDiscussed_id = meeting_items_patientDiscussed_id;
    }

    public String getMeeting_items_patientDiscussed_forename() {
        return Meeting_items_patientDiscussed_forename;
    }

    public void setMeeting_items_patientDiscussed_forename(String meeting_items_patientDiscussed_forename) {
        Meeting_items_patientDiscussed_forename = meeting_items_patientDiscussed_forename;
    }

    public String getMeeting_items_patientDiscussed_surname() {
        return Meeting_items_patientDiscussed_surname;
    }

    public void setMeeting_items_patientDiscussed_surname(String meeting_items_patientDiscussed_surname) {
        Meeting_items_patientDiscussed_surname = meeting_items_patientDiscussed_surname;
    }

    public boolean isMeeting_items_discussed() {
        return Meeting_items_discussed;
    }

    public void setMeeting_items_discussed(boolean meeting_items_discussed) {
        Meeting_items_discussed = meeting_items_discussed;
    }

    public boolean isPatientFlag() {
        return patientFlag;
    }

    public void setPatientFlag(boolean patientFlag) {
        this.patientFlag = patientFlag;
    }

    /**
     * The item's own guid, held apart from the meeting's guid that MeetingDto keeps.
     */
    public String getMeeting_items_guid() {
        return Meeting_items_guid;
    }

    public void setMeeting_items_guid(String meeting_items_guid) {
        Meeting_items_guid = meeting_items_guid;
    }
}
