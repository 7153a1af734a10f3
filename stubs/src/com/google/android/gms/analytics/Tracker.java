/*
 * Stand-in for the Google Analytics Tracker: keeps its screen name and sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private String screenName;

	Tracker() {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * No hit leaves the device.
	 */
	public void send(Map<String, String> hit) {
	}
}
