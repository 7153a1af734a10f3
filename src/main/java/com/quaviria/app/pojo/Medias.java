/*
 * Gson model of a media list reply: a success flag, a Double total and the Media rows, read from
 * the media key and empty when the reply omits it.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Medias {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<Media> media = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<Media> getMedia() {
        return media;
    }
}
