/*
 * Gson model of a friends list reply: a success flag, an int total, unlike the Double totals of
 * most other lists, and Member rows, an empty list when absent.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Friends {

    @Expose
    private int success;

    @Expose
    private int total;

    @Expose
    private List<Member> members = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public int getTotal() {
        return total;
    }

    public List<Member> getMembers() {
        return members;
    }
}
