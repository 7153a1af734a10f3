/*
 * Sets up process-wide state when the application starts: the DB_INIT shared preferences that the
 * rest of the app uses as MyApplication.sp, the display metrics and screen sizes, and a lazily
 * filled map of analytics trackers. It also holds a static visibility flag that activities set
 * from onResume and onPause. The push code reads that flag when deciding whether a message counts
 * as missed. Because sp is assigned in onCreate, code that reads it must run after the application
 * has been created.
 */
package com.quaviria.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quaviria.app.util.Utils;

import java.util.HashMap;

public class MyApplication extends Application {
    public static SharedPreferences sp;
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static int GENERAL_TRACKER = 0;

    public static float scale;
    public static float scaleDpi;
    public static float scaledDensity;
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_WIDTH_FULL = 0;
    public static int SCREEN_HEIGHT = 0;
    public static int SDK = 0;
    public static DisplayMetrics metrics;
    private RequestQueue queue;

    /**
     * MainActivity sets this through activityResumed and activityPaused, and
     * MessageReceivingService.saveToLog reads it; it starts false, so a push that arrives before
     * any activity resumes counts as missed.
     */
    private static boolean activityVisible;
    public static boolean isActivityVisible() {
        return activityVisible;
    }
    public static void activityResumed() {
        activityVisible = true;
    }
    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * Trackers are stored in the Application object so that each one is created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        queue = Volley.newRequestQueue(this);
        SDK = android.os.Build.VERSION.SDK_INT;
        // The other classes read and write their preferences through this one static instance,
        // stored under the file name DB_INIT.
        sp = getSharedPreferences("DB_INIT", MODE_PRIVATE);
        metrics = this.getResources().getDisplayMetrics();
        scale = metrics.density;
        scaleDpi = metrics.densityDpi;
        scaledDensity = metrics.scaledDensity;
        SCREEN_WIDTH_FULL = metrics.widthPixels;
        // The full width minus a margin of 20 on each side, converted by Utils.dpi2pixel; for
        // instance, if that conversion yields 60, a 1080-pixel screen gives 960.
        SCREEN_WIDTH = metrics.widthPixels - (Utils.dpi2pixel(20) * 2);
        SCREEN_HEIGHT = metrics.heightPixels;
        Log.d("Screen", " Density: " + metrics.densityDpi + "\r\n Density X: " + metrics.xdpi + "\r\n Density Y: " + metrics.ydpi
                + "\r\n Density Height Pixels: " + metrics.heightPixels + "\r\n Density Width Pixels: " + metrics.widthPixels
                + " Screen Width: " + SCREEN_WIDTH + " " + SCREEN_WIDTH_FULL + "\r\n scale: " + scale
                + "\r\n SDK: " + android.os.Build.VERSION.SDK_INT + "\r\n");
    }
    /**
     * Synchronized so two threads asking for the same name cannot both create a tracker. Each name
     * gets one tracker, created on the first request and returned on every later call, and all
     * names use the same property id.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(PROPERTY_ID);
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }
}
