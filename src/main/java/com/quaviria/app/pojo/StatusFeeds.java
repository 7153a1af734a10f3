/*
 * Gson shape of a page of statuses: a success flag, a total and the statuses under the data key,
 * which stays an empty list when the key is absent.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class StatusFeeds {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<StatusFeed> data = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<StatusFeed> getData() {
        return data;
    }
}
