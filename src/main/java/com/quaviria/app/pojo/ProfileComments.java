/*
 * Comments on a profile: a total, null when absent, and the comments under the pc_comments key,
 * which starts as an empty list.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ProfileComments {

    @Expose
    private Double total;

    @Expose
    private List<Comment> pc_comments = new ArrayList<>();

    public Double getTotal() {
        return total;
    }

    public List<Comment> getPc_comments() {
        return pc_comments;
    }
}
