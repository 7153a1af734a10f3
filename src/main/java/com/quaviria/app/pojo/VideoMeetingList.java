/*
 * Holds a server response that groups video meetings by weekday, read by Gson into seven lists
 * under upper-case day keys, plus a method string and a success flag. getvideoMeetings flattens
 * the seven lists into one mixed list: each non-empty day adds its name as a String header,
 * followed by its VideoMeeting entries. Output runs Monday through Sunday, whatever order the
 * fields are declared in. The flattened list is a single field reused on every call, so each call
 * refills and returns the same instance.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VideoMeetingList {

    /**
     * Each SerializedName key must match the upper-case day name used in the JSON. Every list
     * starts empty until a setter or deserialization replaces it, so getvideoMeetings can call
     * size() on a day that was never filled.
     */
    @Expose
    @SerializedName("TUESDAY")
    private List<VideoMeeting> tuesday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("WEDNESDAY")
    private List<VideoMeeting> wednesday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("THURSDAY")
    private List<VideoMeeting> thursday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("FRIDAY")
    private List<VideoMeeting> friday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("SATURDAY")
    private List<VideoMeeting> saturday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("SUNDAY")
    private List<VideoMeeting> sunday = new ArrayList<VideoMeeting>();
    @Expose
    @SerializedName("MONDAY")
    private List<VideoMeeting> monday = new ArrayList<VideoMeeting>();
    @Expose
    private String method;
    @Expose
    private int success;

    /**
     * This field carries no Expose annotation, so Gson leaves it out when it is set to handle only
     * exposed fields. It is only the buffer that getvideoMeetings rebuilds.
     */
    private List<Object> videoMeetings = new ArrayList<Object>();

    /**
     * Elements are either String day headers or VideoMeeting objects, so a reader must check each
     * element's type. For example, Monday with two meetings, Tuesday empty and Wednesday with one
     * gives ["MONDAY", m1, m2, "WEDNESDAY", w1].
     */
    public List<Object> getvideoMeetings() {

        // Clearing first keeps repeated calls from appending duplicates. Any list returned by an
        // earlier call is this same object, so its contents change too.
        videoMeetings.clear();
        // The order of these blocks sets the display order. A day with no meetings adds neither a
        // header nor entries.
        if (monday.size() > 0) {
            videoMeetings.add("MONDAY");
            for (VideoMeeting vm : monday) {
                videoMeetings.add(vm);
            }
        }
        if (tuesday.size() > 0) {
            videoMeetings.add("TUESDAY");
            for (VideoMeeting vm : tuesday) {
                videoMeetings.add(vm);
            }
        }
        if (wednesday.size() > 0) {
            videoMeetings.add("WEDNESDAY");
            for (VideoMeeting vm : wednesday) {
                videoMeetings.add(vm);
            }
        }
        if (thursday.size() > 0) {
            videoMeetings.add("THURSDAY");
            for (VideoMeeting vm : thursday) {
                videoMeetings.add(vm);
            }
        }
        if (friday.size() > 0) {
            videoMeetings.add("FRIDAY");
            for (VideoMeeting vm : friday) {
                videoMeetings.add(vm);
            }
        }
        if (saturday.size() > 0) {
            videoMeetings.add("SATURDAY");
            for (VideoMeeting vm : saturday) {
                videoMeetings.add(vm);
            }
        }
        // Sunday is placed last even though its field sits before Monday's.
        if (sunday.size() > 0) {
            videoMeetings.add("SUNDAY");
            for (VideoMeeting vm : sunday) {
                videoMeetings.add(vm);
            }
        }

        // This returns the internal field itself, not a copy.
        return videoMeetings;
    }

    /**
     * @return The tuesday
     */
    public List<VideoMeeting> getTuesday() {
        return tuesday;
    }

    /**
     * @param tuesday The tuesday
     */
    public void setTuesday(List<VideoMeeting> tuesday) {
        this.tuesday = tuesday;
    }

    /**
     * @return The wednesday
     */
    public List<VideoMeeting> getWednesday() {
        return wednesday;
    }

    /**
     * @param wednesday The wednesday
     */
    public void setWednesday(List<VideoMeeting> wednesday) {
        this.wednesday = wednesday;
    }

    /**
     * @return The thursday
     */
    public List<VideoMeeting> getThursday() {
        return thursday;
    }

    /**
     * @param thursday The thursday
     */
    public void setThursday(List<VideoMeeting> thursday) {
        this.thursday = thursday;
    }

    /**
     * @return The friday
     */
    public List<VideoMeeting> getFriday() {
        return friday;
    }

    /**
     * @param friday The friday
     */
    public void setFriday(List<VideoMeeting> friday) {
        this.friday = friday;
    }

    /**
     * @return The saturday
     */
    public List<VideoMeeting> getSaturday() {
        return saturday;
    }

    /**
     * @param saturday The saturday
     */
    public void setSaturday(List<VideoMeeting> saturday) {
        this.saturday = saturday;
    }

    /**
     * @return The sunday
     */
    public List<VideoMeeting> getSunday() {
        return sunday;
    }

    /**
     * @param sunday The sunday
     */
    public void setSunday(List<VideoMeeting> sunday) {
        this.sunday = sunday;
    }

    /**
     * @return The monday
     */
    public List<VideoMeeting> getMonday() {
        return monday;
    }

    /**
     * @param monday The monday
     */
    public void setMonday(List<VideoMeeting> monday) {
        this.monday = monday;
    }

    /**
     * @return The method
     */
    public String getMethod() {
        return method;
    }

    /**
     * @param method The method
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * @return The success
     */
    public int getSuccess() {
        return success;
    }

    /**
     * @param success The success
     */
    public void setSuccess(int success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // videoMeetings shows whatever the last getvideoMeetings call built, and it is empty if
        // that method was never called.
        return "VideoMeetingList [tuesday=" + tuesday + ", wednesday=" + wednesday + ", thursday=" + thursday
                + ", friday=" + friday + ", saturday=" + saturday + ", sunday=" + sunday + ", monday=" + monday
                + ", method=" + method + ", success=" + success + ", videoMeetings=" + videoMeetings + "]";
    }
}
