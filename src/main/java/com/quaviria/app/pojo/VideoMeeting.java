/*
 * Holds one meeting listing parsed by Gson. @SerializedName maps each snake_case JSON key onto a
 * camelCase field. The active_now value is kept as an int and read back as a Boolean through
 * isActive; the rest are plain accessors.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoMeeting {

    @Expose
    @SerializedName("meeting_id")
    private int meetingId;

    @Expose
    private String name;

    @Expose
    private int calendar;

    @Expose
    private String start;

    /**
     * activeNow has no getter of its own; it is read through isActive and written through
     * setActive.
     */
    @Expose
    @SerializedName("active_now")
    private int activeNow;

    @Expose
    private String fellowship;

    @Expose
    @SerializedName("special_event")
    private int specialEvent;

    @Expose
    @SerializedName("meeting_date")
    private String meetingDate;

    @Expose
    @SerializedName("day_of_week")
    private String dayOfWeek;

    /**
     * sortTime is an int taken from sort_time; any ordering based on it happens outside this
     * class.
     */
    @Expose
    @SerializedName("sort_time")
    private int sortTime;

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCalendar() {
        return calendar;
    }

    public void setCalendar(int calendar) {
        this.calendar = calendar;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getFellowship() {
        return fellowship;
    }

    public void setFellowship(String fellowship) {
        this.fellowship = fellowship;
    }

    public int getSpecialEvent() {
        return specialEvent;
    }

    public void setSpecialEvent(int specialEvent) {
        this.specialEvent = specialEvent;
    }

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getSortTime() {
        return sortTime;
    }

    public void setSortTime(int sortTime) {
        this.sortTime = sortTime;
    }

    @Override
    public String toString() {
        // activeNow is left out of this string.
        return "VideoMeeting [meetingId=" + meetingId + ", name=" + name + ", calendar=" + calendar + ", start=" + start
                + ", fellowship=" + fellowship + ", specialEvent=" + specialEvent + ", meetingDate=" + meetingDate
                + ", dayOfWeek=" + dayOfWeek + ", sortTime=" + sortTime + "]";
    }

    /**
     * Any nonzero value counts as active: 0 gives false, while 1 or 2 give true. A missing
     * active_now key leaves 0, so it gives false. The result is a boxed Boolean.
     */
    public Boolean isActive() {
        return activeNow == 0 ? false : true;
    }

    /**
     * Stores the raw int exactly as passed, so setActive(5) later makes isActive return true.
     */
    public void setActive(int activeNow) {
        this.activeNow = activeNow;
    }

}
