/*
 * Shows a swipeable pager over the list of Media passed in the Medias extra, opening at the
 * Position extra. Four overlay buttons close the screen, step back or forward one page, or open a
 * comments fragment for the page in view. MediaPagerAdapter calls onPhotoSelect when a photo is
 * picked, which shows or hides all four buttons together.
 */
package com.quaviria.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaviria.app.adapter.MediaPagerAdapter;
import com.quaviria.app.pojo.Media;
import com.quaviria.app.util.Utils;

import java.util.ArrayList;

public class Photos extends FragmentActivity implements MediaPagerAdapter.PhotoSelect {
	public static final String TAG = "FtPhts";

	private ImageView ivBack, ivPrev, ivNext, ivComment;

	private ArrayList<Media> images = new ArrayList<Media>();

	private ViewPager vpMedia;
	private int aMediaID = 0, aPosition = 0;
	private MediaPagerAdapter aMediaPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos);
		// Without extras the list stays empty and the pager opens at page 0.
		if (getIntent().getExtras() != null) {
			aMediaID = getIntent().getIntExtra("MediaID", 0);
			aPosition = getIntent().getIntExtra("Position", 0);
			images = (ArrayList<Media>) getIntent().getSerializableExtra("Medias");
		}
		vpMedia = (ViewPager) findViewById(R.id.vpMedia);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivPrev = (ImageView) findViewById(R.id.ivPrev);
		ivNext = (ImageView) findViewById(R.id.ivNext);
		ivComment = (ImageView) findViewById(R.id.ivComment);
		aMediaPagerAdapter = new MediaPagerAdapter(this, images, this);
		vpMedia.setAdapter(aMediaPagerAdapter);
		// Set after the adapter is attached, so the index refers to the loaded list; true animates
		// the scroll.
		vpMedia.setCurrentItem(aPosition, true);

		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ivPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ViewPager clamps the index to the pages it has, so Previous on the first page
				// and Next on the last leave the pager in place.
				vpMedia.setCurrentItem(vpMedia.getCurrentItem() - 1);
			}
		});
		ivNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vpMedia.setCurrentItem(vpMedia.getCurrentItem() + 1);
			}
		});
		ivComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Takes the adapter's item at the pager's current page, so the comments match the
				// photo being shown.
				Media row = aMediaPagerAdapter.getItem(vpMedia.getCurrentItem());
				Bundle b = new Bundle();
				// The bundle names a photo as the comment location, passes its id and comment
				// count, and leaves StatusFeedRow null since no feed row is involved.
				b.putString("Location", "photo");
				b.putInt("LocationID", row.getMedia_id());
				b.putInt("CommentCount", row.getComment_count());
				b.putSerializable("StatusFeedRow", null);
				Utils.addFragment("FtComments", Photos.this, b);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Tracker t = ((MyApplication) getApplication()).getTracker(MyApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("Photos");
		// Reports a Photos screen view to the shared global tracker on every resume.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onPause() {
        super.onPause();
	}

	@Override
	public void onStop() {
        super.onStop();
	}

	private void showButtons() {
		// The four buttons always change together, so ivBack's visibility stands for all of them,
		// and each call flips them between visible and invisible.
		if (ivBack.getVisibility() == View.INVISIBLE) {
			ivBack.setVisibility(View.VISIBLE);
			ivPrev.setVisibility(View.VISIBLE);
			ivNext.setVisibility(View.VISIBLE);
			ivComment.setVisibility(View.VISIBLE);
		} else {
			ivBack.setVisibility(View.INVISIBLE);
			ivPrev.setVisibility(View.INVISIBLE);
			ivNext.setVisibility(View.INVISIBLE);
			ivComment.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPhotoSelect() {
		showButtons();
	}
}
