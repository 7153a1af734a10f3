package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Notifications {

    @Expose
    private int success;

    /**
     * A string of digits, unlike the numeric totals of the other lists.
     */
    @Expose
    private String total = "";

    @Expose
    private List<Notification> notifications = new ArrayList<>();

    public int getSuccess() {
        return success;
    }

    public String getTotal() {
        return total;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
