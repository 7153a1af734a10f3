/*
 * Shows the help screen's title and a single display ad. initView inflates need_help, creates a
 * PublisherAdView in code with a fixed ad unit id and one custom size, places it in the llAd
 * container and requests an ad. Every call to initView builds a new ad view and sends a new
 * request. onAppEvent only writes the event name and info it is given to the log.
 */
package com.quaviria.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaviria.app.view.ItrFragment;

public class FtNeedHelp extends ItrFragment implements AppEventListener {

	/* public variables
	 ****************************************************************************/
	public static final String TAG = "FtNHlp";
	public static final String TrackerName = "Need Help";

	/* widgets and views
	 ****************************************************************************/
	private PublisherAdView adView;
	private LinearLayout llAd;

	/* protected methods
	 ****************************************************************************/
	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected String getTrackerName() {
		return TrackerName;
	}

	/* overrides of Fragment (and below) life-cycle
	 ****************************************************************************/

	public static FtNeedHelp newInstance(Bundle args) {
        FtNeedHelp result = new FtNeedHelp();
		result.setArguments(args);
        return result;
	}

	@Override
	public void setParameters(Bundle bundle) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.need_help, container, false);

		setMainTitle(getResources().getString(R.string.need_helpTitle));

		// load ad
		adView = new PublisherAdView(getActivity());
		adView.setAdUnitId("/0000000/AD_UNIT_ID_PLACEHOLDER");

		// AdSize takes width and height in density-independent pixels, so the slot is 320 by 416
		// dp on any screen.
		AdSize customAdSize = new AdSize(320, 416);
		adView.setAdSizes(customAdSize);

		llAd = (LinearLayout) v.findViewById(R.id.llAd);
		llAd.addView(adView);

		// The request is built with no targeting or extras, and it is sent only after the view has
		// been attached to llAd.
		adView.loadAd(new PublisherAdRequest.Builder().build());
        return v;
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.need_helpTitle);
	}

	@Override
	public void onAppEvent(String name, String info) {
		// Logging is the only reaction; no app event changes the screen.
		Log.d(TAG, "name: " + name + " info: " + info);
	}
}
