/*
 * Gson model of a groups list reply: a success flag, a Double total and the Group rows, read from
 * the group_list key and empty when the reply omits it.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Groups {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<Group> group_list = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<Group> getGroup_list() {
        return group_list;
    }
}
