/*
 * Maps one meeting record from JSON by field name, including a nested moderator object and two
 * loosely typed fields. Flag-like values are kept as the raw ints the server sends, and times and
 * dates as raw strings. Accessors only copy values in and out with no validation, so whatever Gson
 * parsed is returned unchanged.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MeetingData {

    @Expose
    private int meeting_id;

    @Expose
    private String name;

    @Expose
    private String topic;

    /**
     * tb_session_id is an opaque string; nothing here interprets it.
     */
    @Expose
    private String tb_session_id;

    /**
     * mod_id and moderator are separate fields, and nothing keeps the id in step with the nested
     * object's contents.
     */
    @Expose
    private int mod_id;

    @Expose
    private int guest_speaker_id;

    /**
     * publisher_id is a String, while publisher below is an untyped Object; the two are filled
     * independently from their own keys.
     */
    @Expose
    private String publisher_id;

    /**
     * mod_audio, speaker_audio and active are left as raw ints with no boolean conversion, so
     * callers decide which values count as on; a missing key yields 0.
     */
    @Expose
    private int mod_audio;

    @Expose
    private int speaker_audio;

    @Expose
    private int active;

    /**
     * Gson builds a Member from the nested JSON object; if the key is absent or null the field
     * stays null.
     */
    @Expose
    private Member moderator;

    /**
     * meeting_date, start and end are unparsed strings, so any comparison or formatting happens
     * elsewhere.
     */
    @Expose
    private String meeting_date;

    @Expose
    private String start;

    @Expose
    private String end;

    @Expose
    private String fellowship;

    /**
     * show_readings, calendar and special_event are raw ints, defaulting to 0 when absent.
     */
    @Expose
    private int show_readings;

    @Expose
    private String day_of_week;

    @Expose
    private int calendar;

    @Expose
    private int special_event;

    @Expose
    @SerializedName("private")
    private int _private;

    /**
     * Typed as Object, so Gson's default object adapter stores whatever JSON type arrives: a
     * string becomes a String, a number a Double, an object a map, and null stays null. Callers
     * must check the runtime type before casting.
     */
    @Expose
    private Object passwd;

    @Expose
    private String ctime;

    @Expose
    private String mtime;

    /**
     * publisher is also an untyped Object and follows the same rule as passwd.
     */
    @Expose
    private Object publisher;

    public int getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(int meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTb_session_id() {
        return tb_session_id;
    }

    public void setTb_session_id(String tb_session_id) {
        this.tb_session_id = tb_session_id;
    }

    public int getMod_id() {
        return mod_id;
    }

    public void setMod_id(int mod_id) {
        this.mod_id = mod_id;
    }

    public int getGuest_speaker_id() {
        return guest_speaker_id;
    }

    public void setGuest_speaker_id(int guest_speaker_id) {
        this.guest_speaker_id = guest_speaker_id;
    }

    public String getPublisher_id() {
        return publisher_id;
    }

    public void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public int getMod_audio() {
        return mod_audio;
    }

    public void setMod_audio(int mod_audio) {
        this.mod_audio = mod_audio;
    }

    public int getSpeaker_audio() {
        return speaker_audio;
    }

    public void setSpeaker_audio(int speaker_audio) {
        this.speaker_audio = speaker_audio;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getMeeting_date() {
        return meeting_date;
    }

    public void setMeeting_date(String meeting_date) {
        this.meeting_date = meeting_date;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getFellowship() {
        return fellowship;
    }

    public void setFellowship(String fellowship) {
        this.fellowship = fellowship;
    }

    public int getShow_readings() {
        return show_readings;
    }

    public void setShow_readings(int show_readings) {
        this.show_readings = show_readings;
    }

    public String getDay_of_week() {
        return day_of_week;
    }

    public void setDay_of_week(String day_of_week) {
        this.day_of_week = day_of_week;
    }

    public int getCalendar() {
        return calendar;
    }

    public void setCalendar(int calendar) {
        this.calendar = calendar;
    }

    public int getSpecial_event() {
        return special_event;
    }

    public void setSpecial_event(int special_event) {
        this.special_event = special_event;
    }

    public int getPrivate() {
        return _private;
    }

    public void setPrivate(int _private) {
        this._private = _private;
    }

    public Object getPasswd() {
        return passwd;
    }

    public void setPasswd(Object passwd) {
        this.passwd = passwd;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public Member getModerator() {
        return moderator;
    }

    public void setModerator(Member moderator) {
        this.moderator = moderator;
    }

    public Object getPublisher() {
        return publisher;
    }

    public void setPublisher(Object publisher) {
        this.publisher = publisher;
    }

}
