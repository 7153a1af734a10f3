/*
 * Stand-in for the Google Mobile Ads PublisherAdView: a plain view of the first ad size that shows
 * a blank grey banner once an ad is loaded. No ad is fetched and no app event is ever sent.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private String adUnitId;
	private AdSize[] adSizes = new AdSize[0];
	private AppEventListener appEventListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
		requestLayout();
	}

	public void setAppEventListener(AppEventListener appEventListener) {
		this.appEventListener = appEventListener;
	}

	public void loadAd(PublisherAdRequest request) {
		setBackgroundColor(0xFFCCCCCC);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		appEventListener = null;
		setBackgroundColor(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSizes.length == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize(Math.round(adSizes[0].getWidth() * density), widthMeasureSpec),
				resolveSize(Math.round(adSizes[0].getHeight() * density), heightMeasureSpec));
	}
}
