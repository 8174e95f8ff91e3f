/*
 * Immutable record of a meeting's own columns together with its hospital's id and name, with no
 * attendees or items. All twelve values are fixed in the constructor and exposed only through
 * getters.
 */
package com.ralvovio.emdt.dto;

import java.util.Date;

public class MeetingBaseProjection {
    private final Integer meetingId;
    private final String title;
    private final Date date;
    private final Date endDate;
    private final String tumourGroup;
    private final Integer summaryId;
    private final String formPath;
    private final String location;
    /**
     * A Boolean that may be null, unlike the primitive Meeting_locked in MeetingDto, so copying it
     * there needs a null check before unboxing.
     */
    private final Boolean locked;
    private final Integer hospitalId;
    private final String hospitalName;
    private final String guid;

    /**
     * Callers pass values by position; date and endDate, formPath and location, and hospitalName
     * and guid are adjacent pairs of one type, so a swap inside a pair compiles and goes
     * unnoticed.
     */
    public MeetingBaseProjection(
        Integer meetingId,
        String title,
        Date date,
        Date endDate,
        String tumourGroup,
        Integer summaryId,
        String formPath,
        String location,
        Boolean locked,
        Integer hospitalId,
        String hospitalName,
        String guid) {
        this.meetingId = meetingId;
        this.title = title;
        this.date = date;
        this.endDate = endDate;
        this.tumourGroup = tumourGroup;
        this.summaryId = summaryId;
        this.formPath = formPath;
        this.location = location;
        this.locked = locked;
        this.hospitalId = hospitalId;
        this.hospitalName = hospitalName;
        this.guid = guid;
    }

    public Integer getMeetingId() {
        return meetingId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored Date object itself, so a caller that changes it also changes this
     * projection even though the field is final.
     */
    public Date getDate() {
        return date;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getTumourGroup() {
        return tumourGroup;
    }

    public Integer getSummaryId() {
        return summaryId;
    }

    public String getFormPath() {
        return formPath;
    }

    public String getLocation() {
        return location;
    }

    public Boolean getLocked() {
        return locked;
    }

    public Integer getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getGuid() {
        return guid;
    }
}
