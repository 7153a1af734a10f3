/*
 * Answer for one conversation: the messages under thread, plus the member data of both sides.
 * SerializedName maps those two from other_user_data and user_data, while the other fields keep
 * their JSON key names. thread starts as an empty list, so an answer without it yields no messages
 * rather than null.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessageThreads {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    @SerializedName("other_user_data")
    private Member otherUserData;

    @Expose
    @SerializedName("user_data")
    private Member userData;

    @Expose
    private List<MessageThread> thread = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public Member getOtherUserData() {
        return otherUserData;
    }

    public Member getUserData() {
        return userData;
    }

    public List<MessageThread> getThread() {
        return thread;
    }
}
