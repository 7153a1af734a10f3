/*
 * Gson model of a page of comments: a total parsed as a Double, and the Comment rows, an empty
 * list when the reply leaves them out.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Comments {

    @Expose
    private Double total;

    @Expose
    private List<Comment> comments = new ArrayList<>();

    public Double getTotal() {
        return total;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
