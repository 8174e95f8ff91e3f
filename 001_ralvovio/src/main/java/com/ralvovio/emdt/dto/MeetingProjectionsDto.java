/*
 * Holds one flat record that mixes a meeting's columns, its hospital, one attendee and one item in
 * twenty-four mutable properties with no nesting. The names spell the nesting as underscore paths,
 * such as Meeting_attendees_user_id for the attendee's user id, and repeat the names used in
 * MeetingDto, MeetingAttendeeDto and MeetingItemDto, so each group can be copied to its target by
 * matching names. getFields exposes these declared fields by reflection, so callers can walk them
 * by name instead of calling each getter.
 */
package com.ralvovio.emdt.dto;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Only the implicit no-argument constructor exists, and getFields relies on it to create its
 * throwaway instance.
 */
public class MeetingProjectionsDto {
    /**
     * These nine meeting fields, plus the hospital pair and Meeting_guid, cover the same twelve
     * values as MeetingBaseProjection.
     */
    private Integer Meeting_id;
    private String Meeting_title;
    private Date Meeting_date;
    private Date Meeting_endDate;
    private String Meeting_tumourGroup;
    private Integer Meeting_summaryId;
    private String Meeting_formPath;
    private String Meeting_location;
    /**
     * Primitive boolean, so a record never shows null here and reads false until set, unlike the
     * Boolean locked of MeetingBaseProjection.
     */
    private boolean Meeting_locked;

    private Integer Meeting_hospital_id;
    private String Meeting_hospital_hospitalName;

    /**
     * The six attendee fields match MeetingAttendeeProjection apart from meetingId, and they stay
     * null until their setters run.
     */
    private Integer Meeting_attendees_user_id;
    private String Meeting_attendees_user_username;
    private String Meeting_attendees_user_forename;
    private String Meeting_attendees_user_surname;
    private String Meeting_attendees_user_email;
    /**
     * Unlike the item's discussed flag below, this one is a Boolean and can be null.
     */
    private Boolean Meeting_attendees_attendedMeeting;

    /**
     * The item fields match MeetingItemProjection apart from meetingId and the guid, which is kept
     * separately as Meeting_items_guid at the end of the declarations.
     */
    private Integer Meeting_items_id;
    private Integer Meeting_items_patientDiscussed_id;
    private String Meeting_items_patientDiscussed_forename;
    private String Meeting_items_patientDiscussed_surname;
    /**
     * Primitive, so an unset item reads as not discussed rather than null; a null Boolean passed
     * to its setter throws when unboxed.
     */
    private boolean Meeting_items_discussed;

    private String Meeting_guid;
    private String Meeting_items_guid;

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

    public Integer getMeeting_attendees_user_id() {
        return Meeting_attendees_user_id;
    }

    public void setMeeting_attendees_user_id(Integer meeting_attendees_user_id) {
        Meeting_attendees_user_id = meeting_attendees_user_id;
    }

    public String getMeeting_attendees_user_username() {
        return Meeting_attendees_user_username;
    }

    public void setMeeting_attendees_user_username(String meeting_attendees_user_username) {
        Meeting_attendees_user_username = meeting_attendees_user_username;
    }

    public String getMeeting_attendees_user_forename() {
        return Meeting_attendees_user_forename;
    }

    public void setMeeting_attendees_user_forename(String meeting_attendees_user_forename) {
        Meeting_attendees_user_forename = meeting_attendees_user_forename;
    }

    public String getMeeting_attendees_user_surname() {
        return Meeting_attendees_user_surname;
    }

    public void setMeeting_attendees_user_surname(String meeting_attendees_user_surname) {
        Meeting_attendees_user_surname = meeting_attendees_user_surname;
    }

    public String getMeeting_attendees_user_email() {
        return Meeting_attendees_user_email;
    }

    public void setMeeting_attendees_user_email(String meeting_attendees_user_email) {
        Meeting_attendees_user_email = meeting_attendees_user_email;
    }

    public Boolean getMeeting_attendees_attendedMeeting() {
        return Meeting_attendees_attendedMeeting;
    }

    public void setMeeting_attendees_attendedMeeting(Boolean meeting_attendees_attendedMeeting) {
        Meeting_attendees_attendedMeeting = meeting_attendees_attendedMeeting;
    }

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

    public String getMeeting_guid() {
        return Meeting_guid;
    }

    public void setMeeting_guid(String meeting_guid) {
        Meeting_guid = meeting_guid;
    }

    public String getMeeting_items_guid() {
        return Meeting_items_guid;
    }

    public void setMeeting_items_guid(String meeting_items_guid) {
        Meeting_items_guid = meeting_items_guid;
    }
    /**
     * Builds an instance only to reach its Class, then returns getDeclaredFields: the twenty-four
     * private fields declared here (nine meeting, two hospital, six attendee, five item and two
     * guids), with no methods and nothing inherited. The JDK promises no order for that array, so
     * callers must match entries by getName rather than by index. Because every field is private,
     * callers must call setAccessible(true) before reading or writing values through them. The
     * instance is used for nothing beyond getClass.
     */
    public static Field[] getFields() {
        MeetingProjectionsDto bean = new MeetingProjectionsDto();
        Class<? extends MeetingProjectionsDto> c = bean.getClass();
        Field[] fields = c.getDeclaredFields();
        return fields;
    }

}
