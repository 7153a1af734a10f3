/*
 * Gson shape of a message-list answer: a success flag, a total and the messages. The total is null
 * and the list empty when the answer lacks those keys.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Messages {

    @Expose
    private int success;

    @Expose
    private Double total;

    @Expose
    private List<Message> messages = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public Double getTotal() {
        return total;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
