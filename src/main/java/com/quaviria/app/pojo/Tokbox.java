/*
 * The session_id and token strings of a session as the backend returns them, each null when its
 * key is absent; toString shows both values.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

public class Tokbox {

    @Expose
    private String session_id;

    @Expose
    private String token;

    @Override
    public String toString() {
        return "Tokbox [session_id=" + session_id + ", token=" + token + "]";
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }
}
