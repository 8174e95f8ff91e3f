/*
 * Immutable record of one attendee row, tied to its meeting by meetingId; every value is fixed
 * once by the constructor and only getters follow.
 */
package com.ralvovio.emdt.dto;

public class MeetingAttendeeProjection {
    private final Integer meetingId;
    private final Integer userId;
    private final String username;
    private final String userForename;
    private final String userSurname;
    private final String email;
    private final Boolean attendedMeeting;

    /**
     * Arguments are positional and four String parameters sit side by side, so swapping username,
     * forename, surname or email still compiles yet stores each value in the wrong field.
     */
    public MeetingAttendeeProjection(
        Integer meetingId,
        Integer userId,
        String username,
        String userForename,
        String userSurname,
        String email,
        Boolean attendedMeeting) {
        this.meetingId = meetingId;
        this.userId = userId;
        this.username = username;
        this.userForename = userForename;
        this.userSurname = userSurname;
        this.email = email;
        this.attendedMeeting = attendedMeeting;
    }

    public Integer getMeetingId() {
        return meetingId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserForename() {
        return userForename;
    }

    public String getUserSurname() {
        return userSurname;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getAttendedMeeting() {
        return attendedMeeting;
    }
}
