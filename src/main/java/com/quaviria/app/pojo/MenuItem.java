package com.quaviria.app.pojo;

/**
 * Plain in-memory model for one menu entry with no Gson annotations. It holds a title, two int
 * icon values, a badge count and a nullable status.
 */
public class MenuItem {

    private String title;
    private int icon;
    private int activeicon;
    private int badgecount;
    /**
     * status is a boxed Boolean and is null until setStatus is called, so unboxing getStatus() in
     * a condition throws NullPointerException until then.
     */
    private Boolean status;

    /**
     * Routes through the setters; activeicon stays 0 and status stays null until they are set
     * separately.
     */
    public MenuItem(String aTitle, int aIcon, int aBadgeCount) {
        this.setTitle(aTitle);
        this.setIcon(aIcon);
        this.setBadgecount(aBadgeCount);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getActiveicon() {
        return activeicon;
    }

    public void setActiveicon(int activeicon) {
        this.activeicon = activeicon;
    }

    public int getBadgecount() {
        return badgecount;
    }

    public void setBadgecount(int badgecount) {
        this.badgecount = badgecount;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
