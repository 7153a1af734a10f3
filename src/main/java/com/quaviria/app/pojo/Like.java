package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Like {

    @Expose
    private int success;

    @Expose
    private int count;

    /**
     * Boxed, so Gson's own adapter reads it: only true/false or "true"/"false".
     */
    @Expose
    private Boolean like;

    public int getSuccess() {
        return success;
    }

    public int getCount() {
        return count;
    }

    public Boolean getLike() {
        return like;
    }
}
