/*
 * Locks the screen to landscape, then loads an embedded player page into a WebView with JavaScript
 * turned on. The page is built from the intent's "VideoService" and "VideoId" extras.
 */
package com.quaviria.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

/**
 * Plays a linked YouTube or Vimeo video in landscape, in the service's web player.
 */
public class LandscapeVideoActivy extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.landscape_video);
		String videoService = getIntent().getStringExtra("VideoService");
		String videoId = getIntent().getStringExtra("VideoId");
		WebView wvVideo = (WebView) findViewById(R.id.wvVideo);
		wvVideo.getSettings().setJavaScriptEnabled(true);
		// Only the exact string "vimeo" picks the Vimeo player; any other value, null included,
		// falls to the YouTube embed path, with VideoId appended as is.
		if ("vimeo".equals(videoService))
			wvVideo.loadUrl("https://player.vimeo.com/video/" + videoId);
		else
			wvVideo.loadUrl("https://www.youtube.com/embed/" + videoId);
	}
}
