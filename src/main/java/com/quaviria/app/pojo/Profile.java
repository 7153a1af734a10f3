/*
 * A member's profile as parsed from JSON, its field names matching the backend's keys. It is
 * Serializable, so a whole Profile can travel in a Bundle or Intent extra, and its fields are only
 * ints and Strings, which serialize as well. Setters exist only for first_name, last_name,
 * birthday, clean, primary_fellowship, country, gender, recovery_type, city, zip and
 * friend_status; the other fields stay as parsed. Seven string fields start as "" and so stay
 * empty, not null, when the answer lacks their key; the remaining strings are null then.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Profile implements Serializable {

    /**
     * Stays 0 when the answer lacks user_id, as an unset int keeps its default.
     */
    @Expose
    private int user_id;

    @Expose
    private String name;

    @Expose
    private String display_name;

    /**
     * clean_string and clean are separate keys, and only clean has a setter.
     */
    @Expose
    private String clean_string;

    @Expose
    private String friend_status = "";

    @Expose
    private String profile_image = "";

    @Expose
    private String first_name;

    @Expose
    private String last_name;

    @Expose
    private String birthday;

    @Expose
    private String clean;

    /**
     * The "" default equals the value of the "Any fellowship" option in Utils.PRIMARY_FELLOWSHIP.
     */
    @Expose
    private String primary_fellowship = "";

    @Expose
    private String secondary_fellowship;

    /**
     * Utils.COUNTRIES, GENDER and RECOVERY_TYPE use each option's title as its value, so a value
     * such as "Canada" is also the title shown for it in those lists.
     */
    @Expose
    private String country = "";

    @Expose
    private String gender = "";

    @Expose
    private String recovery_type = "";

    @Expose
    private String sponsor_name;

    @Expose
    private String home_group;

    @Expose
    private String treatment_centers;

    @Expose
    private String city = "";

    @Expose
    private String state;

    @Expose
    private String zip;

    public int getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getClean_string() {
        return clean_string;
    }

    public String getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(String friend_status) {
        this.friend_status = friend_status;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getClean() {
        return clean;
    }

    public void setClean(String clean) {
        this.clean = clean;
    }

    public String getPrimary_fellowship() {
        return primary_fellowship;
    }

    public void setPrimary_fellowship(String primary_fellowship) {
        this.primary_fellowship = primary_fellowship;
    }

    public String getSecondary_fellowship() {
        return secondary_fellowship;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRecovery_type() {
        return recovery_type;
    }

    public void setRecovery_type(String recovery_type) {
        this.recovery_type = recovery_type;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public String getHome_group() {
        return home_group;
    }

    public String getTreatment_centers() {
        return treatment_centers;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
