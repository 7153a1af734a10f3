/*
 * Gson model of one meeting. It holds the place (location id and name, street, city, state, zip,
 * coordinates) and the time (day of week and meeting time as strings). It also holds the meeting's
 * name, its fellowship in full and abbreviated, and a thumbnail. It is Serializable, so a whole
 * meeting can be put in a Bundle or Intent extra.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Meeting implements Serializable {

    @Expose
    private String location_id;

    @Expose
    private String name;

    @Expose
    private String meeting_name;

    @Expose
    private String day_of_week;

    @Expose
    private String meeting_time;

    @Expose
    private String fellowship;

    @Expose
    private String fellowship_abbv;

    /**
     * The address parts and thumbnail start empty, so a missing one reads as an empty string and
     * string joins with them never show null; the other strings stay null when missing.
     */
    @Expose
    private String address1 = "";

    @Expose
    private String city = "";

    @Expose
    private String state = "";

    @Expose
    private String zip = "";

    @Expose
    private String thumbnail = "";

    /**
     * The coordinates are kept as the strings sent and are null when the reply omits them, so a
     * numeric parse of a missing one fails.
     */
    @Expose
    private String latitude;

    @Expose
    private String longitude;

    /**
     * Lists every field in declaration order; null strings print as the word null.
     */
    @Override
    public String toString() {
        return "Meeting [location_id=" + location_id + ", name=" + name + ", meeting_name=" + meeting_name
                + ", day_of_week=" + day_of_week + ", meeting_time=" + meeting_time
                + ", fellowship=" + fellowship + ", fellowship_abbv=" + fellowship_abbv
                + ", address1=" + address1 + ", city=" + city + ", state=" + state + ", zip=" + zip
                + ", thumbnail=" + thumbnail + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }

    public String getLocation_id() {
        return location_id;
    }

    public String getName() {
        return name;
    }

    public String getMeeting_name() {
        return meeting_name;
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

    public String getFellowship_abbv() {
        return fellowship_abbv;
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
