/*
 * Stand-in for Google Cloud Messaging: register() hands out a registration id made on this device
 * ("local-" and a random UUID), the same one for the whole process until unregister() drops it.
 * No push ever arrives.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;
	private static String registrationId;

	private GoogleCloudMessaging() {
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds.length == 0) {
			throw new IOException("no sender id");
		}
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
		}
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}
}
