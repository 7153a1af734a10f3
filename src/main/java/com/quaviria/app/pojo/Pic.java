/*
 * Holds one picture entry with two URL-like strings and an orientation string, all filled by Gson
 * from same-named keys. It is Serializable so it can travel inside StatusFeed's pics list.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Pic implements Serializable {

    @Expose
    private String pic_url;

    @Expose
    private String pic_link;

    /**
     * orientation is kept as the raw string; no set of allowed values is checked here.
     */
    @Expose
    private String orientation;

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getPic_link() {
        return pic_link;
    }

    public void setPic_link(String pic_link) {
        this.pic_link = pic_link;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

}
