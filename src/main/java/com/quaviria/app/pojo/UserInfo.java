package com.quaviria.app.pojo;

import java.io.Serializable;

/**
 * Type of StatusFeed.user_info. The app reads none of its keys.
 */
public class UserInfo implements Serializable {

    @Override
    public String toString() {
        return "UserInfo []";
    }
}
