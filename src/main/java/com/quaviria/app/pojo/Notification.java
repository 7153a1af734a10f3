/*
 * One notification as the backend sends it: who it comes from, its text and time, what it points
 * to (object_type, object_id, thread_id, uri) and, for status updates, the status itself in
 * status_update. The strings that start as "" stay empty rather than null when the answer lacks
 * their key. from_name, profile_thumb, message and mtime are null then, and the ints are 0.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Notification {

    @Expose
    private int from_id;

    @Expose
    private String from_name;

    @Expose
    private String profile_thumb;

    @Expose
    private String message;

    @Expose
    private String mtime;

    @Expose
    private String viewed = "";

    @Expose
    private String type = "";

    @Expose
    private String object_type = "";

    @Expose
    private int object_id;

    @Expose
    private int thread_id;

    @Expose
    private String uri = "";

    @Expose
    private StatusFeed status_update;

    public int getFrom_id() {
        return from_id;
    }

    public String getFrom_name() {
        return from_name;
    }

    public String getProfile_thumb() {
        return profile_thumb;
    }

    public String getMessage() {
        return message;
    }

    public String getMtime() {
        return mtime;
    }

    public String getViewed() {
        return viewed;
    }

    public String getType() {
        return type;
    }

    public String getObject_type() {
        return object_type;
    }

    public int getObject_id() {
        return object_id;
    }

    public int getThread_id() {
        return thread_id;
    }

    public String getUri() {
        return uri;
    }

    public StatusFeed getStatus_update() {
        return status_update;
    }
}
