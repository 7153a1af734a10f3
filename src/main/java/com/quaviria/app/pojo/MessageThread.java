/*
 * One message of a conversation: its sender's user_id, its text and its date, all kept as the
 * strings and ints the backend's JSON keys hold.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class MessageThread {

    @Expose
    private int user_id;

    @Expose
    private String message;

    @Expose
    private String message_date;

    public int getUser_id() {
        return user_id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_date() {
        return message_date;
    }
}
