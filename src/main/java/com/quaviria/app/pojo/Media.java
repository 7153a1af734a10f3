/*
 * Describes one media item and is filled either by Gson from same-named JSON keys or by one of two
 * constructors. It implements Serializable, so it can also go through Java object serialization.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Media implements  Serializable {


    @Expose
    private int media_id;


    @Expose
    private int weight;

    @Expose
    private int user_id;

    @Expose
    private String media_caption;

    @Expose
    private String ctime;

    /**
     * url and full_pic_url are stored independently, and nothing here derives one from the other.
     */
    @Expose
    private String url;

    @Expose
    private String full_pic_url;

    @Expose
    private int comment_count;


    /**
     * Gson uses a no-argument constructor when one exists, so fields absent from the JSON keep
     * their Java defaults (0 for ints, null for strings).
     */
    public Media() {
    }

    /**
     * Assigns all eight fields, in the same order as the parameters, when a complete record is
     * built by hand.
     */
    public Media(int media_id, int weight, int user_id, String media_caption, String ctime, String url,
                 String full_pic_url, int comment_count) {
        this.media_id = media_id;
        this.weight = weight;
        this.user_id = user_id;
        this.media_caption = media_caption;
        this.ctime = ctime;
        this.url = url;
        this.full_pic_url = full_pic_url;
        this.comment_count = comment_count;
    }

    /**
     * Sets only the id, the owner and full_pic_url; weight and comment_count stay 0, and
     * media_caption, ctime and url stay null.
     */
    public Media(int media_id, int user_id, String full_pic_url) {
        this.media_id = media_id;
        this.user_id = user_id;
        this.full_pic_url = full_pic_url;
    }

    public int getMedia_id() {
        return media_id;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMedia_caption() {
        return media_caption;
    }

    public void setMedia_caption(String media_caption) {
        this.media_caption = media_caption;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFull_pic_url() {
        return full_pic_url;
    }

    public void setFull_pic_url(String full_pic_url) {
        this.full_pic_url = full_pic_url;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

}
