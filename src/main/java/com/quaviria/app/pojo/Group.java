/*
 * Gson model of one group. It is Serializable, so a whole group can be put in a Bundle or Intent
 * extra. member_count arrives as a String, not a number. profile_image and created_date start
 * empty, while the other strings stay null when missing.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Group implements Serializable {

    @Expose
    private int group_id;

    @Expose
    private String group_name;

    @Expose
    private String group_privacy;

    @Expose
    private String member_count;

    @Expose
    private String profile_thumb;

    @Expose
    private String profile_image = "";

    @Expose
    private String created_date = "";

    @Expose
    private String category_name;

    @Expose
    private String group_status;

    @Expose
    private String creator_name;

    @Expose
    private int member;

    /**
     * member is 1 when the caller belongs to the group.
     */
    public boolean isMember() {
        // Any value other than exactly 1 reads as false, including the 0 left when the key is
        // missing.
        return member == 1;
    }

    public int getGroup_id() {
        return group_id;
    }

    /**
     * The only setter, so group_id is the only field code can change after parsing.
     */
    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getGroup_privacy() {
        return group_privacy;
    }

    public String getMember_count() {
        return member_count;
    }

    public String getProfile_thumb() {
        return profile_thumb;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getGroup_status() {
        return group_status;
    }

    public String getCreator_name() {
        return creator_name;
    }
}
