/*
 * Gson model of a meetings list reply: a success flag, a Double total and the Meeting rows, an
 * empty list when the reply omits them.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Meetings {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<Meeting> meetings = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<Meeting> getMeetings() {
        return meetings;
    }
}
