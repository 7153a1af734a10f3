/*
 * Gson model of the friend request list reply: a success flag, an int total and the requests, an
 * empty list when the reply omits them.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FriendRequests {

    @Expose
    private int success;

    @Expose
    private int total;

    /**
     * Read from the snake_case JSON key friend_requests into this camel-case field.
     */
    @Expose
    @SerializedName("friend_requests")
    private List<FriendRequest> friendRequests = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public List<FriendRequest> getFriendRequests() {
        return friendRequests;
    }
}
