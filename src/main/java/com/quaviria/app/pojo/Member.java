/*
 * Gson model of a member as the server sends it. It holds the user id, email, username,
 * user_token, primary fellowship, display name, nickname and icon.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Member {

    /**
     * The same object carries the reply's success flag, so one parse gives both the outcome and
     * the member.
     */
    @Expose
    private int success;

    @Expose
    private int user_id;

    @Expose
    private String email;

    @Expose
    private String username;

    @Expose
    private String user_token;

    @Expose
    private String primary_fellowship;

    @Expose
    private String display_name;

    /**
     * nickname and profile_icon start empty, so a missing value reads as an empty string; the
     * other strings stay null.
     */
    @Expose
    private String nickname = "";

    @Expose
    private String profile_icon = "";

    /**
     * Lists every field in declaration order, user_token and email included.
     */
    @Override
    public String toString() {
        return "Member [success=" + success + ", user_id=" + user_id + ", email=" + email
                + ", username=" + username + ", user_token=" + user_token
                + ", primary_fellowship=" + primary_fellowship + ", display_name=" + display_name
                + ", nickname=" + nickname + ", profile_icon=" + profile_icon + "]";
    }

    public int getSuccess() {
        return success;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getPrimary_fellowship() {
        return primary_fellowship;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfile_icon() {
        return profile_icon;
    }
}
