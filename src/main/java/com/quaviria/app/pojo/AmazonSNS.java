/*
 * Carries a single device identifier that Gson fills from the JSON key deviceARN; there is no
 * setter, so only Gson's reflective field access writes it.
 */
package com.quaviria.app.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AmazonSNS {

    @Expose
    @SerializedName("deviceARN")
    private String deviceARN;

    public String getDeviceARN() {
        return deviceARN;
    }

    @Override
    public String toString() {
        return "VideoMeeting [deviceARN=" + deviceARN + "]";
    }
    
}
