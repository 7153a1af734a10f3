package com.quaviria.app.pojo;

/**
 * A title and value pair for spinners and info rows; built in code, never parsed.
 */
public class Info {

    private String title;
    private String value;

    public Info() {
    }

    public Info(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
