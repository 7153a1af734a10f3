/*
 * Gson model of one discussion with its replies. The opening post's fields sit at the top level,
 * next to a success flag and the reply total, while each reply is a Discussion.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscussionDetails {

    @Expose
    private int success;

    /**
     * A boxed Double, so it stays null when the reply omits it, and unboxing it then throws
     * NullPointerException.
     */
    @Expose
    private Double reply_total;

    @Expose
    private int discussion_id;

    @Expose
    private int group_id;

    @Expose
    private int user_id;

    /**
     * Defaults to empty, so a missing subject reads as an empty string; body and the other strings
     * stay null instead.
     */
    @Expose
    private String subject = "";

    @Expose
    private String body;

    @Expose
    @SerializedName("post_date")
    private String postDate;

    @Expose
    private String display_name;

    @Expose
    private String profile_icon;

    /**
     * An empty list when the reply has no replies key, so callers can iterate without a null
     * check.
     */
    @Expose
    private List<Discussion> replies = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getReply_total() {
        return reply_total;
    }

    public int getDiscussion_id() {
        return discussion_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getPostDate() {
        return postDate;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getProfile_icon() {
        return profile_icon;
    }

    public List<Discussion> getReplies() {
        return replies;
    }
}
