/*
 * Gson model of a page of discussion topics: a success flag, a Double total and the topics list,
 * which starts empty so a reply without topics gives no null.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Discussions {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<Discussion> topics = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<Discussion> getTopics() {
        return topics;
    }
}
