/*
 * Holds one album record as a plain Gson-mapped bean. Each @Expose field is read from and written
 * to the JSON key spelled exactly like the field, and every getter and setter just returns or
 * stores that field with no checks or conversions.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Album {

    @Expose
    private int album_id;

    @Expose
    private String album_title;

    @Expose
    private String album_description;

    @Expose
    private String album_privacy;

    @Expose
    private String album_cover;

    @Expose
    private String album_type;

    @Expose
    private String owner_type;

    /**
     * album_id, owner_id and count are primitive ints, so a JSON key that is missing or null
     * leaves them at 0, which cannot be told apart from a real 0.
     */
    @Expose
    private int owner_id;

    /**
     * mtime is kept as the raw JSON string; nothing here parses it.
     */
    @Expose
    private String mtime;

    @Expose
    private int count;

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_title() {
        return album_title;
    }

    public void setAlbum_title(String album_title) {
        this.album_title = album_title;
    }

    public String getAlbum_description() {
        return album_description;
    }

    public void setAlbum_description(String album_description) {
        this.album_description = album_description;
    }

    public String getAlbum_privacy() {
        return album_privacy;
    }

    public void setAlbum_privacy(String album_privacy) {
        this.album_privacy = album_privacy;
    }

    public String getAlbum_cover() {
        return album_cover;
    }

    public void setAlbum_cover(String album_cover) {
        this.album_cover = album_cover;
    }

    public String getAlbum_type() {
        return album_type;
    }

    public void setAlbum_type(String album_type) {
        this.album_type = album_type;
    }

    public String getOwner_type() {
        return owner_type;
    }

    public void setOwner_type(String owner_type) {
        this.owner_type = owner_type;
    }

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
