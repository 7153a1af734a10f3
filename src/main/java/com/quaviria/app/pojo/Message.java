/*
 * Holds one message summary parsed by Gson. The string new flag is exposed as a Boolean through
 * isNew, and the ids default to 0 when the JSON omits them.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    @Expose
    private String profile_icon;

    @Expose
    private String display_name;

    @Expose
    private String nickname;

    @Expose
    private String age;

    @Expose
    @SerializedName("new")
    private String _new;

    /**
     * The class has only the implicit no-argument constructor, so Gson runs these initializers,
     * and the ids stay 0 when their keys are absent.
     */
    @Expose
    private int message_id = 0;

    @Expose
    private int thread_id = 0;

    @Override
    public String toString() {
        // age is not included in this string.
        return "Message [profile_icon=" + profile_icon + ", display_name=" + display_name + ", nickname=" + nickname
                + ", _new=" + _new + ", message_id=" + message_id + ", thread_id=" + thread_id + "]";
    }

    public String getProfile_icon() {
        return profile_icon;
    }

    public void setProfile_icon(String profile_icon) {
        this.profile_icon = profile_icon;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns true only when _new is exactly "1"; for example "0" or "" yields false. _new must be
     * non-null, because equals is called on it.
     */
    public Boolean isNew() {
        return _new.equals("1") ? true : false;
    }

    /**
     * Takes the raw string, not a boolean, so the caller must pass "1" to make isNew return true.
     */
    public void setNew(String _new) {
        this._new = _new;
    }

    public int getMessage_id() {
        return message_id;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

}
