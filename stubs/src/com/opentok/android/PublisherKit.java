/*
 * Stand-in for the OpenTok PublisherKit: a plain view instead of the camera picture, and the
 * publish flags kept as fields. Changing a flag while published tells the other connections.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class PublisherKit {

	public interface PublisherListener {
		void onStreamCreated(PublisherKit publisher, Stream stream);

		void onStreamDestroyed(PublisherKit publisher, Stream stream);

		void onError(PublisherKit publisher, OpentokError error);
	}

	final String name;
	Session session;
	Stream stream;
	private final View view;
	private boolean publishAudio = true;
	private boolean publishVideo = true;

	PublisherKit(Context context, String name) {
		this.name = name;
		view = new View(context);
		view.setBackgroundColor(0xFF2E3B4E);
	}

	public Session getSession() {
		return session;
	}

	public View getView() {
		return view;
	}

	/**
	 * There is no renderer to style.
	 */
	public void setStyle(String key, String value) {
	}

	public void setPublishAudio(boolean publishAudio) {
		this.publishAudio = publishAudio;
		if (session != null && stream != null) {
			session.streamChanged(stream, true, publishAudio);
		}
	}

	public boolean getPublishAudio() {
		return publishAudio;
	}

	public void setPublishVideo(boolean publishVideo) {
		this.publishVideo = publishVideo;
		if (session != null && stream != null) {
			session.streamChanged(stream, false, publishVideo);
		}
	}

	public boolean getPublishVideo() {
		return publishVideo;
	}
}
