/*
 * Stand-in for the OpenTok SubscriberKit: a plain view instead of the remote picture, and the
 * subscribe flags kept as fields. No video or sound is received.
 */
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

	public interface SubscriberListener {
		void onConnected(SubscriberKit subscriber);

		void onDisconnected(SubscriberKit subscriber);

		void onError(SubscriberKit subscriber, OpentokError error);
	}

	public interface VideoListener {
		void onVideoDataReceived(SubscriberKit subscriber);

		void onVideoDisabled(SubscriberKit subscriber, String reason);

		void onVideoEnabled(SubscriberKit subscriber, String reason);

		void onVideoDisableWarning(SubscriberKit subscriber);

		void onVideoDisableWarningLifted(SubscriberKit subscriber);
	}

	private final Stream stream;
	private final View view;
	SubscriberListener subscriberListener;
	VideoListener videoListener;
	private boolean subscribeToAudio = true;
	private boolean subscribeToVideo = true;

	SubscriberKit(Context context, Stream stream) {
		this.stream = stream;
		view = new View(context);
		view.setBackgroundColor(0xFF3B3B3B);
	}

	public Stream getStream() {
		return stream;
	}

	public View getView() {
		return view;
	}

	public void setSubscriberListener(SubscriberListener listener) {
		subscriberListener = listener;
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}

	/**
	 * There is no renderer to style.
	 */
	public void setStyle(String key, String value) {
	}

	public void setSubscribeToAudio(boolean subscribeToAudio) {
		this.subscribeToAudio = subscribeToAudio;
	}

	public boolean getSubscribeToAudio() {
		return subscribeToAudio;
	}

	public void setSubscribeToVideo(boolean subscribeToVideo) {
		this.subscribeToVideo = subscribeToVideo;
	}

	public boolean getSubscribeToVideo() {
		return subscribeToVideo;
	}

	/**
	 * Drops the listeners; may be called off the main thread.
	 */
	public void destroy() {
		subscriberListener = null;
		videoListener = null;
	}
}
