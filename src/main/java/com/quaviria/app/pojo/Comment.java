/*
 * Gson model of one comment on a feed item, usable wherever an IFeed is taken. It carries the
 * comment, feed, user_id and commentor_id numbers, the commenter's display name and icon, the
 * text, and age as a ready-made string. Missing numbers read as 0 and missing strings as null.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Comment implements IFeed {

    @Expose
    private int comment_id;

    @Expose
    private int feed_id;

    @Expose
    private int user_id;

    @Expose
    private int commentor_id;

    @Expose
    private String display_name;

    @Expose
    private String comment;

    @Expose
    private String age;

    @Expose
    private String profile_icon;

    public int getComment_id() {
        return comment_id;
    }

    public int getFeed_id() {
        return feed_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getCommentor_id() {
        return commentor_id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getComment() {
        return comment;
    }

    public String getAge() {
        return age;
    }

    public String getProfile_icon() {
        return profile_icon;
    }
}
