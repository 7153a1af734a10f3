/*
 * Gson model of one pending friend request, holding the requester's user id, display name and
 * profile_thumb value; absent fields read as 0 or null.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class FriendRequest {

    @Expose
    private int user_id;

    @Expose
    private String display_name;

    @Expose
    private String profile_thumb;

    public int getUser_id() {
        return user_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getProfile_thumb() {
        return profile_thumb;
    }
}
