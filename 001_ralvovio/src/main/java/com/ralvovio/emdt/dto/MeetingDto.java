/*
 * Holds one meeting for output: its own columns and its hospital as flat properties, plus two
 * nested lists of MeetingAttendeeDto and MeetingItemDto that callers fill. Property names follow
 * the same underscored scheme as MeetingProjectionsDto, so the meeting part of a flat record maps
 * across by name while the attendee and item parts go into the lists. Sorting through compareTo
 * puts the latest meeting first.
 */
package com.ralvovio.emdt.dto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeetingDto implements Comparable<MeetingDto> {
    private Integer Meeting_id;
    private String Meeting_title;
    private Date Meeting_date;
    private Date Meeting_endDate;
    private String Meeting_tumourGroup;
    private Integer Meeting_summaryId;
    private String Meeting_formPath;

    private Integer Meeting_hospital_id;
    private String Meeting_hospital_hospitalName;

    private String Meeting_location;
    /**
     * A primitive, so it reads false until set and can never hold null; passing a null Boolean
     * into its setter throws a NullPointerException on unboxing.
     */
    private boolean Meeting_locked;

    /**
     * Both lists start empty rather than null, so callers can add to them through the getters
     * straight after construction.
     */
    private List<MeetingAttendeeDto> meetingAttendeeDtoList = new ArrayList<>();
    private List<MeetingItemDto> meetingItemDtoList = new ArrayList<>();

    private String Meeting_guid;

    public Integer getMeeting_id() {
        return Meeting_id;
    }

    public void setMeeting_id(Integer meeting_id) {
        Meeting_id = meeting_id;
    }

    public String getMeeting_title() {
        return Meeting_title;
    }

    public void setMeeting_title(String meeting_title) {
        Meeting_title = meeting_title;
    }

    public Date getMeeting_date() {
        return Meeting_date;
    }

    public void setMeeting_date(Date meeting_date) {
        Meeting_date = meeting_date;
    }

    public Date getMeeting_endDate() {
        return Meeting_endDate;
    }

    public void setMeeting_endDate(Date meeting_endDate) {
        Meeting_endDate = meeting_endDate;
    }

    public String getMeeting_tumourGroup() {
        return Meeting_tumourGroup;
    }

    public void setMeeting_tumourGroup(String meeting_tumourGroup) {
        Meeting_tumourGroup = meeting_tumourGroup;
    }

    public Integer getMeeting_summaryId() {
        return Meeting_summaryId;
    }

    public void setMeeting_summaryId(Integer meeting_summaryId) {
        Meeting_summaryId = meeting_summaryId;
    }

    public String getMeeting_formPath() {
        return Meeting_formPath;
    }

    public void setMeeting_formPath(String meeting_formPath) {
        Meeting_formPath = meeting_formPath;
    }

    public Integer getMeeting_hospital_id() {
        return Meeting_hospital_id;
    }

    public void setMeeting_hospital_id(Integer meeting_hospital_id) {
        Meeting_hospital_id = meeting_hospital_id;
    }

    public String getMeeting_hospital_hospitalName() {
        return Meeting_hospital_hospitalName;
    }

    public void setMeeting_hospital_hospitalName(String meeting_hospital_hospitalName) {
        Meeting_hospital_hospitalName = meeting_hospital_hospitalName;
    }

    public String getMeeting_location() {
        return Meeting_location;
    }

    public void setMeeting_location(String meeting_location) {
        Meeting_location = meeting_location;
    }

    public boolean isMeeting_locked() {
        return Meeting_locked;
    }

    public void setMeeting_locked(boolean meeting_locked) {
        Meeting_locked = meeting_locked;
    }

    /**
     * Returns the live list, not a copy; adding to it changes this DTO.
     */
    public List<MeetingAttendeeDto> getMeetingAttendeeDtoList() {
        return meetingAttendeeDtoList;
    }

    /**
     * Replaces the list reference outright; a null argument makes later getter calls return null
     * instead of an empty list.
     */
    public void setMeetingAttendeeDtoList(List<MeetingAttendeeDto> meetingAttendeeDtoList) {
        this.meetingAttendeeDtoList = meetingAttendeeDtoList;
    }

    public List<MeetingItemDto> getMeetingItemDtoList() {
        return meetingItemDtoList;
    }

    public void setMeetingItemDtoList(List<MeetingItemDto> meetingItemDtoList) {
        this.meetingItemDtoList = meetingItemDtoList;
    }

    public String getMeeting_guid() {
        return Meeting_guid;
    }

    public void setMeeting_guid(String meeting_guid) {
        Meeting_guid = meeting_guid;
    }

    /**
     * Compares the other meeting's date with this one, reversing natural Date order so a sort
     * gives newest first: for this on day 10 and o on day 3, day 3 compared with day 10 is
     * negative, so this sorts ahead. Both meetings need a non-null date, or the call throws.
     */
    @Override
    public int compareTo(MeetingDto o) {
        return o.getMeeting_date().compareTo(this.getMeeting_date());
    }
}
