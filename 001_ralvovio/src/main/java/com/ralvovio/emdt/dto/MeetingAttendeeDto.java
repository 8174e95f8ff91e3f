/*
 * Holds one meeting attendee as plain mutable properties, built with the implicit no-argument
 * constructor and then filled field by field through the setters. Its property names match the
 * attendee properties of MeetingProjectionsDto one for one, so values can be carried across by
 * name, and MeetingDto keeps a list of these per meeting.
 */
package com.ralvovio.emdt.dto;

public class MeetingAttendeeDto {

    /**
     * No field is assigned at construction, so every property reads null until its setter is
     * called.
     */
    private Integer Meeting_attendees_user_id;
    private String Meeting_attendees_user_username;
    private String Meeting_attendees_user_forename;
    private String Meeting_attendees_user_surname;
    private String Meeting_attendees_user_email;
    /**
     * Kept as a Boolean, so it starts as null and stays null until set, which is distinct from
     * false; code that unboxes it must check for null first.
     */
    private Boolean Meeting_attendees_attendedMeeting;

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
}
