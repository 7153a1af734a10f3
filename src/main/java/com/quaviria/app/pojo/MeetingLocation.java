/*
 * Gson model of a meeting place and time: location id and name, day and time, fellowship, and
 * latitude and longitude kept as strings. Unlike Meeting it has no address or thumbnail and is not
 * Serializable.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class MeetingLocation {

    @Expose
    private String location_id;

    @Expose
    private String name;

    @Expose
    private String day_of_week;

    @Expose
    private String meeting_time;

    @Expose
    private String fellowship;

    @Expose
    private String latitude;

    @Expose
    private String longitude;

    public String getLocation_id() {
        return location_id;
    }

    public String getName() {
        return name;
    }

    public String getDay_of_week() {
        return day_of_week;
    }

    public String getMeeting_time() {
        return meeting_time;
    }

    public String getFellowship() {
        return fellowship;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
