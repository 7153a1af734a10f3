/*
 * Stand-in for the OpenTok Publisher: a PublisherKit for the device camera, which is only a flag
 * here.
 */
package com.opentok.android;

import android.content.Context;

public class Publisher extends PublisherKit {

	private boolean frontCamera = true;

	public Publisher(Context context, String name) {
		super(context, name);
	}

	public void swapCamera() {
		frontCamera = !frontCamera;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}
}
