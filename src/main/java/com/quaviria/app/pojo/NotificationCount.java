/*
 * Holds one counts response parsed by Gson. It mixes boxed Integer counts, two counts kept as
 * strings, an untyped popup value and a success code, and the accessors copy these values
 * unchanged.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class NotificationCount {

    /**
     * Integer fields stay null when their key is absent, so unboxing them directly throws
     * NullPointerException.
     */
    @Expose
    private Integer notifications;

    /**
     * friend_requests and group_requests are Strings rather than numbers, so callers must parse
     * them before doing any arithmetic.
     */
    @Expose
    private String friend_requests;

    @Expose
    private String group_requests;

    @Expose
    private Integer messages;

    @Expose
    private Integer new_requests;

    @Expose
    private Integer new_notifications;

    /**
     * popup is an Object, so Gson stores whatever JSON type arrives (String, Double, map, list or
     * null).
     */
    @Expose
    private Object popup;

    @Expose
    private String method;

    @Expose
    private Integer success;

    public Integer getNotifications() {
        return notifications;
    }

    public void setNotifications(Integer notifications) {
        this.notifications = notifications;
    }

    public String getFriend_requests() {
        return friend_requests;
    }

    public void setFriend_requests(String friend_requests) {
        this.friend_requests = friend_requests;
    }

    public String getGroup_requests() {
        return group_requests;
    }

    public void setGroup_requests(String group_requests) {
        this.group_requests = group_requests;
    }

    public Integer getMessages() {
        return messages;
    }

    public void setMessages(Integer messages) {
        this.messages = messages;
    }

    public Integer getNew_requests() {
        return new_requests;
    }

    public void setNew_requests(Integer new_requests) {
        this.new_requests = new_requests;
    }

    public Integer getNew_notifications() {
        return new_notifications;
    }

    public void setNew_notifications(Integer new_notifications) {
        this.new_notifications = new_notifications;
    }

    public Object getPopup() {
        return popup;
    }

    public void setPopup(Object popup) {
        this.popup = popup;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

}
