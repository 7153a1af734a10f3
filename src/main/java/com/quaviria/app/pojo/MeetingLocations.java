/*
 * Wraps a list response: the list of MeetingLocation entries plus boxed totals and a success code,
 * all filled by Gson from same-named JSON keys.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class MeetingLocations {

    /**
     * Starts as an empty list, so a fresh instance or JSON without this key yields an empty list.
     * An explicit JSON null or setLocations(null) replaces it with null.
     */
    @Expose
    private List<MeetingLocation> locations = new ArrayList<>();

    /**
     * Integer fields stay null when the key is missing, so unboxing them into an int throws
     * NullPointerException.
     */
    @Expose
    private Integer total;
    @Expose
    private Integer total_locations;
    @Expose
    private Integer success;

    public List<MeetingLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<MeetingLocation> locations) {
        this.locations = locations;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public Integer getTotal_locations() {
        return total_locations;
    }

    public void setTotal_locations(Integer total_locations) {
        this.total_locations = total_locations;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

}
