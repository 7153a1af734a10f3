/*
 * Stand-in for the Google Mobile Ads AppEventListener: told of events an ad sends to the app.
 */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
	void onAppEvent(String name, String info);
}
