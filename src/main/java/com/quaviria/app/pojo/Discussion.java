/*
 * Gson model of a discussion topic or reply. It holds the discussion, group and poster ids, the
 * subject and body, the post date, the poster's name and images, and the group's name with post
 * and user counts. Instances come from Gson or from the eight-argument constructor, which fills
 * only the posting fields.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Discussion {

    @Expose
    private int discussion_id;

    @Expose
    private int group_id;

    @Expose
    private int user_id;

    @Expose
    private String subject;

    @Expose
    private String body;

    /**
     * The JSON key post_date maps to this camel-case field, so renaming the field does not change
     * parsing but changing the annotation does.
     */
    @Expose
    @SerializedName("post_date")
    private String postDate;

    @Expose
    private String display_name;

    @Expose
    private String profile_icon;

    @Expose
    private String profile_thumb;

    /**
     * Starts empty, so a reply without group_name gives an empty string rather than null, and the
     * constructor leaves it so too.
     */
    @Expose
    private String group_name = "";

    @Expose
    private int post_count;

    @Expose
    private int user_count;

    /**
     * Gson can build through this no-argument constructor, which keeps the field initializers.
     */
    public Discussion() {
    }

    /**
     * Leaves profile_thumb null and post_count and user_count at 0, since it takes no values for
     * them.
     */
    public Discussion(int discussion_id, int group_id, int user_id, String subject, String body, String postDate,
                      String display_name, String profile_icon) {
        this.discussion_id = discussion_id;
        this.group_id = group_id;
        this.user_id = user_id;
        this.subject = subject;
        this.body = body;
        this.postDate = postDate;
        this.display_name = display_name;
        this.profile_icon = profile_icon;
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

    public String getProfile_thumb() {
        return profile_thumb;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getPost_count() {
        return post_count;
    }

    public int getUser_count() {
        return user_count;
    }
}
